/*
 * Shows the rows of the circle picker. ItemRef entries with position 0 are section headers holding
 * a title string; all others are selectable rows holding either a Circle or an all-friends entry.
 * setData replaces the items and selected ids together. Circle rows take their checkbox state from
 * selectedIds and a flag from filterText compared with the circle icon. Row taps reach the
 * listener by adapter position.
 */
package app.posts.create;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.realm.CachedUser;
import app.model2.Circle;
import app.news.list.HeaderFooterAdapter;
import app.news.list.ItemRef;
import app.news.list.PositionCallback;

import java.util.ArrayList;
import java.util.List;

import app.outline.ToStringHelper;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.common.SingleCircleViewHolder;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewFooterViewHolder;

public class SelectableCirclesAdapter extends HeaderFooterAdapter {
    /**
     * Held by reference, as passed to setData, so this is the activity's own list.
     */
    public List<ItemRef> items;
    public String filterText;
    public List<String> selectedIds = new ArrayList<>();
    public final PositionCallback listener;
    /**
     * Counted once from the cached contacts when the adapter is built; it does not follow later
     * changes to the contacts.
     */
    public final int totalCount;

    public SelectableCirclesAdapter(PositionCallback listener) {
        this.listener = listener;
        this.hasFooter = true;
        this.totalCount = CachedUser.loadContactsWithData().size();
    }

    public void setData(List<ItemRef> items, List<String> selectedIds) {
        this.items = items;
        this.selectedIds = selectedIds;
        // itemCount is set before refreshData so the redraw uses the new list's size.
        this.itemCount = this.items.size();

        this.refreshData();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        View view = ToStringHelper.inflate(parent, R.layout.recycler_view_footer_plain_text, parent, false);

        return new RecyclerViewFooterViewHolder.TextFooterViewHolder(view);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
        final Resources resources = holder.itemView.getResources();
        final RecyclerViewFooterViewHolder.TextFooterViewHolder footerViewHolder = (RecyclerViewFooterViewHolder.TextFooterViewHolder) holder;

        footerViewHolder.bindText(resources.getString(R.string._CreatePost_SelectPostCirclesFooterLabel), R.color.SILVER_COLOR_EFEFF4, 16f);
    }

    @Override
    public int getItemType(int position) {
        // Example: an ItemRef built with position 5 by the query listener gets type 1 and a circle
        // holder.
        return this.items.get(position).position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(final ViewGroup parent, int itemType) {
        if (itemType == 0) {
            // The layout's root is cast to TextView, so it must be one for header rows to build.
            TextView view = (TextView) ToStringHelper.inflate(parent, R.layout.recycler_view_section_header_text_dark_circle, parent, false);

            return new SectionHeaderViewHolder(view);
        } else {
            View view = ToStringHelper.inflate(parent, R.layout.circles_single_circle_linear_small, parent, false);
            SingleCircleViewHolder.LinearSmall holder = new SingleCircleViewHolder.LinearSmall(view, true);

            // The listener is set once per holder and reads the position at click time, so
            // recycled holders report their current row.
            holder.itemView.setOnClickListener(view1 -> {
                final int position = holder.getAdapterPosition();

                // NO_POSITION marks a holder being removed or re-laid out; such taps are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    this.listener.onPositionSelected(position);
                }
            });

            return holder;
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        final ItemRef itemRef = this.items.get(position);

        if (itemRef.position == 0) {
            ((SectionHeaderViewHolder) holder).bindText(itemRef);
        } else {
            final SingleCircleViewHolder.LinearSmall circleHolder = (SingleCircleViewHolder.LinearSmall) holder;
            final Object item = itemRef.item;

            if (item instanceof Circle) {
                final Circle circle = (Circle) item;

                // An unselected circle gets NOT_SELECTED. A selected circle gets SINGLE_SELECTED
                // unless it has 0 users and at least one post: 0 users with 4 posts gives
                // MULTIPLE_SELECTED, and 0 users with 0 posts gives SINGLE_SELECTED. The third
                // argument is true when the circle has an icon and either no filter is set or the
                // filter equals that icon.
                circleHolder.bindCircle(
                        circle,
                        this.selectedIds.contains(circle.getObjectId()) ? (circle.getUserCount() != 0 || circle.getPostCount() == 0 ? SingleCircleViewHolder.LinearSmall.CheckBoxState.SINGLE_SELECTED : SingleCircleViewHolder.LinearSmall.CheckBoxState.MULTIPLE_SELECTED) : SingleCircleViewHolder.LinearSmall.CheckBoxState.NOT_SELECTED,
                        !TextUtils.isEmpty(circle.getIcon()) && (TextUtils.isEmpty(this.filterText) || this.filterText.equals(circle.getIcon())),
                        true
                );
            } else {
                // Any non-Circle item is drawn as the all-friends row, showing the contact total
                // and the number of selected ids.
                circleHolder.showAllFriends(this.totalCount, this.selectedIds.size());
            }
        }
    }

    /**
     * A header holder whose whole view is the title TextView.
     */
    public static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public SectionHeaderViewHolder(TextView titleView) {
            super(titleView);

            this.titleView = titleView;
        }

        public void bindText(ItemRef itemRef) {
            // Header ItemRefs must carry a String, or this cast fails.
            final String title = (String) itemRef.item;

            this.titleView.setText(title);
        }
    }
}
