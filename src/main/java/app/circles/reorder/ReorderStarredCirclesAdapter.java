/*
 * Drives a reorderable RecyclerView of circles with a plain-text header row and no footer.
 * setCircles stores the list and its size, then asks the base adapter to redraw. bindItem indexes
 * the list with the position it is given, whereas moveItem receives positions that count the
 * header row. moveItem swaps two entries in the shared list in place, reports the move to
 * RecyclerView, then calls the listener.
 */
package app.circles.reorder;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model2.Circle;
import app.news.list.HeaderFooterAdapter;
import app.news.list.ItemCallback;
import app.news.list.reorder.ReorderListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.outline.ToStringHelper;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.common.SingleCircleViewHolder;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewHeaderViewHolder;

public class ReorderStarredCirclesAdapter extends HeaderFooterAdapter implements ReorderListener {
    public final ItemCallback listener;
    /**
     * The list is held by reference, not copied, so moveItem reorders whatever list the caller
     * passed to setCircles.
     */
    public List<Circle> circles = new ArrayList<>();

    public ReorderStarredCirclesAdapter(ItemCallback listener) {
        this.listener = listener;
        this.hasHeader = true;
        // createFooterHolder returns null, so the footer flag has to stay off for that method to
        // go unused.
        this.hasFooter = false;
    }

    public void setCircles(List<Circle> circles) {
        this.circles = circles;

        // itemCount is set before refreshData so the redraw uses the new list's size.
        this.itemCount = this.circles.size();

        this.refreshData();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        View view = ToStringHelper.inflate(parent, R.layout.recycler_view_holder_plain_text, parent, false);

        return new RecyclerViewHeaderViewHolder.PlainText(view);
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public int getItemType(int position) {
        // Every circle row shares the one view type, and createItemHolder ignores itemType.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        View view = ToStringHelper.inflate(parent, R.layout.circles_single_circle_linear_large, parent, false);

        return new SingleCircleViewHolder.LinearLargeReorderable(view);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        final Resources resources = holder.itemView.getResources();
        final RecyclerViewHeaderViewHolder.PlainText headerHolder = (RecyclerViewHeaderViewHolder.PlainText) holder;

        headerHolder.bind(resources.getString(R.string._ReorderStarredCircles_HeaderText), R.color.SILVER_COLOR_EFEFF4, 16f, 16f);
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        final SingleCircleViewHolder.LinearLargeReorderable circleHolder  = (SingleCircleViewHolder.LinearLargeReorderable) holder;

        circleHolder.bindCircle(this.circles.get(position));
    }

    @Override
    public void removeItem(int position) {

    }

    /**
     * Example: dragging from adapter position 3 to 2 swaps list indexes 2 and 1, while adapter
     * position 0 stays the header.
     */
    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // Positions are offset by one because of the header
        Collections.swap(this.circles, fromPosition - 1, toPosition - 1);

        notifyItemMoved(fromPosition, toPosition);

        // The listener gets no item, so it only learns that the order changed, not which circle
        // moved.
        this.listener.onItemSelected(null);
    }
}
