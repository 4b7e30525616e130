/*
 * Grid adapter for the circles tab, built on CircleListAdapter. It shows an optional header
 * holding the starred-circles row, then a fixed "Create new Circle" tile, then one tile per
 * circle. The tile shifts every circle by one, so items[i] is item index i + 1, and with a header
 * it sits at adapter position i + 2. Tapping the tile checks whether the current user may create a
 * circle. Tapping a circle opens its wall if the user is active in it. A long press on a circle
 * reports CIRCLE_LONG_CLICK to listener2.
 */
package app.circles.tab;

import androidx.core.content.res.ResourcesCompat;
import com.bumptech.glide.Glide;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.outline.ToStringHelper;

import app.analytics.AnalyticsTracker;
import app.circles.list.CircleListAdapter;
import app.data.realm.CachedUser;
import app.helpers.AppUtils;
import app.model2.Circle;
import app.news.list.NewsActionListener;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.common.SingleCircleViewHolder;
import me.velvilio.velvilio.ui.circles.create_circle.EnterCircleLogoNameActivity;
import me.velvilio.velvilio.ui.circles.main_tab.TopCirclesViewHolder;
import me.velvilio.velvilio.ui.posts.circles.CircleWallActivity;

public class CirclesGridAdapter extends CircleListAdapter {
    public final NewsActionListener listener2;

    /**
     * Read only in bindHeader, which calls size() on it, so it must be set before the header
     * binds.
     */
    public List<Circle> topCircles;

    public CirclesGridAdapter(NewsActionListener listener) {
        super(null, false, false);
        this.listener2 = listener;
    }

    @Override
    public void setCircles(List<? extends Circle> circles) {
        this.items = circles;
        // Example: 4 circles give 5 items, where index 0 is the tile and indexes 1 to 4 are
        // circles.
        itemCount = items.size() + 1; // +1 for "Create new Circle".
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        View view = ToStringHelper.inflate(parent, R.layout.recycler_view_header_circles_top_circles, parent, false);
        return new TopCirclesViewHolder(view, listener2);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = ToStringHelper.inflate(parent, R.layout.circles_single_circle_grid, parent, false);
        SingleCircleViewHolder.Grid holder = new SingleCircleViewHolder.Grid(v);
        holder.itemView.setOnClickListener(view -> {
            int position = holder.getAdapterPosition();
            // getAdapterPosition counts the header, but items does not; offset adds one when the
            // header is present.
            int offset = hasHeader ? 1 : 0;

            // "Create new Circle" always comes first.
            if (position == offset) {
                CachedUser currentUser = CachedUser.getCurrentUser();
                // Users who own no circle may always create one. Owners get the alert when their
                // chat id is outside the min/max length, starts with "+velvilio", or both contacts
                // are empty.
                if (app.data.realm.Circle.countOwnedCircles(currentUser.getObjectId()) > 0 &&
                        (currentUser.getChatIds().length() < view.getResources().getInteger(R.integer.KCMinUsernameLength) ||
                                currentUser.getChatIds().length() > view.getResources().getInteger(R.integer.KCMaxUsernameLength) ||
                                currentUser.getChatIds().startsWith("+velvilio") ||
                                (TextUtils.isEmpty(currentUser.getEmailAddress()) && TextUtils.isEmpty(currentUser.getPhoneNumber())))) {
                    AppUtils.showAlertDialog(view.getContext(), R.string._CreateCircle_ConditionsToCreate);
                } else {
                    AppUtils.startActivity(view.getContext(), EnterCircleLogoNameActivity.class);
                }
            } else if (position == -1) {
                // -1 (NO_POSITION) can never equal offset, which is 0 or 1, so testing it second
                // still drops taps on detached rows.
                return;
            } else {
                // Example with a header: adapter position 2 gives 2 − 1 − 1 = items[0]. Without a
                // header, position 1 gives items[0].
                Circle circle = items.get(position - 1 - offset);
                // Taps on circles where the user is not active do nothing.
                if (AppUtils.isUserActive(circle)) {
                    int requestCode = 107;
                    CircleWallActivity.start(view.getContext(), circle.getObjectId(), requestCode, null);
                    AnalyticsTracker.trackEnterCircleWall(circle, requestCode, null);
                }
            }
        });
        holder.itemView.setOnLongClickListener(v1 -> {
            int position = holder.getAdapterPosition();
            // A long press on the create tile or on a detached row is ignored but still consumed
            // by returning true.
            if (position != -1 && position != (hasHeader ? 1 : 0)) {
                listener2.onNewsAction(items.get(position - 1 - (hasHeader ? 1 : 0)), NewsActionListener.NewsAction.CIRCLE_LONG_CLICK);
            }
            return true;
        });
        return holder;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        TopCirclesViewHolder topCirclesHolder = (TopCirclesViewHolder) holder;
        CircleReorderAdapter topCirclesAdapter = topCirclesHolder.topCirclesAdapter;
        topCirclesAdapter.circles = this.topCircles;
        // Assigning circles does not update the count, so it is set by hand; the reorder footer's
        // visibility then follows the new size.
        topCirclesAdapter.itemCount = topCirclesAdapter.circles.size();
        topCirclesAdapter.notifyDataSetChanged();
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int pos) {
        // Here pos excludes the header, so 0 is the create tile and pos − 1 indexes items.
        if (pos == 0) {
            SingleCircleViewHolder.Grid grid = (SingleCircleViewHolder.Grid) holder;
            // The holder may be recycled from a circle tile, so its pending Glide load is cleared
            // and every field a circle binding sets is reset. Otherwise an old logo, badge, colour
            // or owner text could appear on the tile.
            Glide.with(grid.mLogoImageView.getContext()).clear(grid.mLogoImageView);
            grid.mLogoImageView.setImageDrawable(ResourcesCompat.getDrawable(grid.mLogoImageView.getResources(), R.drawable.circle_shape_add_200, null));
            grid.mBadgeTextView.setVisibility(View.GONE);
            grid.mNameTextView.setText(R.string._Circles_CreateNewCircle);
            grid.mNameTextView.setTextColor(ResourcesCompat.getColor(grid.mNameTextView.getResources(), R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, null));
            grid.mNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            grid.mOwnerTextView.setText("");
            return;
        }
        Circle circle = items.get(pos - 1);
        ((SingleCircleViewHolder.Grid) holder).bindCircle(circle);
    }
}
