/*
 * Lists circles in a RecyclerView with a single item type and no header or footer, built on
 * HeaderFooterAdapter. setCircles replaces the list and sets itemCount, which bounds the positions
 * later passed to bindItem. A tap on a row reports that row's adapter position to the
 * PositionCallback.
 */
package app.circles.postcircles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model2.Circle;
import app.news.list.HeaderFooterAdapter;
import app.news.list.PositionCallback;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.common.SingleCircleViewHolder;

public class CirclesListAdapter extends HeaderFooterAdapter {

    public final PositionCallback listener;

    public List<? extends Circle> circles;

    public CirclesListAdapter(PositionCallback listener) {
        super();
        this.listener = listener;

        this.hasHeader = false;
        this.hasFooter = false;
    }

    /**
     * circles must be non-null. itemCount is taken from the new list before notifyDataSetChanged,
     * so the rebind that follows uses the new size.
     */
    public void setCircles(List<? extends Circle> circles) {
        this.circles = circles;
        this.itemCount = circles.size();
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.circles_single_circle_linear_large, parent, false);
        SingleCircleViewHolder.LinearLarge viewHolder = new SingleCircleViewHolder.LinearLarge(view, false, true);
        // The position is read when the click happens rather than when the holder is created,
        // because a recycled holder can move to another row. A click that gets NO_POSITION is
        // dropped and never reaches the listener.
        viewHolder.itemView.setOnClickListener(v -> {
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onPositionSelected(position);
            }
        });
        return viewHolder;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        ((SingleCircleViewHolder.LinearLarge) holder).bindCircle(circles.get(position), null, false);
    }

    /**
     * Both holder factories return null; the constructor clears hasHeader and hasFooter.
     */
    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
        // Do nothing.
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        // Do nothing.
    }

}
