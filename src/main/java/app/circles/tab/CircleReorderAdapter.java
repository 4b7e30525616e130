/*
 * Adapter for the row of starred circles, shown as logos only, with a trailing footer icon that
 * opens the reorder screen. Tapping a logo opens that circle's wall with request code 107 and logs
 * the visit; a long press reports CIRCLE_LONG_CLICK to the listener. The circles list and
 * itemCount are set from outside, for example by CirclesGridAdapter.bindHeader. The footer is
 * visible only when there are at least two circles.
 */
package app.circles.tab;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.outline.ToStringHelper;

import app.analytics.AnalyticsTracker;
import app.model2.Circle;
import app.news.list.HeaderFooterAdapter;
import app.news.list.NewsActionListener;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.common.SingleCircleViewHolder;
import me.velvilio.velvilio.ui.posts.circles.CircleWallActivity;

public class CircleReorderAdapter extends HeaderFooterAdapter {
    public final NewsActionListener listener;

    public List<Circle> circles = new ArrayList<>();

    public CircleReorderAdapter(NewsActionListener listener) {
        this.listener = listener;
        hasHeader = false;
        hasFooter = true;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        View view = ToStringHelper.inflate(parent, R.layout.circles_reorder_icon, parent, false);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        // One shared stateless listener serves every footer holder.
        holder.itemView.setOnClickListener(ReorderStarredClickListener.INSTANCE);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        View v = ToStringHelper.inflate(parent, R.layout.circles_single_circle_logo_only_60, parent, false);
        SingleCircleViewHolder.LogoOnly holder = new SingleCircleViewHolder.LogoOnly(v);
        holder.itemView.setOnClickListener(view -> {
            // The position is read at click time instead of being captured here, because holders
            // get recycled. A value of -1 (RecyclerView.NO_POSITION) means the row is detached, so
            // the tap is dropped.
            int position = holder.getAdapterPosition();
            if (position == -1) return;
            int requestCode = 107;
            // With no header, the adapter position indexes circles directly.
            CircleWallActivity.start(view.getContext(), circles.get(position).getObjectId(), requestCode, null);
            AnalyticsTracker.trackEnterCircleWall(circles.get(position), requestCode, null);
        });
        holder.itemView.setOnLongClickListener(view -> {
            int position = holder.getAdapterPosition();
            // Returns true even when the press is dropped, so the long press is still consumed.
            if (position == -1) return true;
            listener.onNewsAction(circles.get(position), NewsActionListener.NewsAction.CIRCLE_LONG_CLICK);
            return true;
        });
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int pos) {
        Circle circle = circles.get(pos);
        ((SingleCircleViewHolder.LogoOnly) holder).bindCircle(circle);
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
        // Example: with one circle there is nothing to reorder, so the icon is hidden; with two it
        // shows.
        holder.itemView.setVisibility(circles.size() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }
}
