/*
 * Base adapter holding a list of circles and a PositionCallback, with header and footer presence
 * chosen by the subclass and one item type for all rows. Its own header and footer holders are
 * null and bind nothing; SingleCircleAdapter overrides the header pair. setCircles swaps in a
 * list, syncs itemCount and redraws.
 */
package app.circles.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model2.Circle;
import app.news.list.HeaderFooterAdapter;
import app.news.list.PositionCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class CircleListAdapter extends HeaderFooterAdapter {

    public List<? extends Circle> items;
    public final PositionCallback listener;

    public CircleListAdapter(PositionCallback listener, boolean hasHeader, boolean hasFooter) {
        // items starts as an empty list rather than null.
        items = new ArrayList<>();
        this.listener = listener;

        this.hasHeader = hasHeader;
        this.hasFooter = hasFooter;
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {

    }

    public void setCircles(List<? extends Circle> circles) {
        // The list is kept by reference, so later changes to it show only after another notify.
        this.items = circles;
        itemCount = items.size();
        notifyDataSetChanged();
    }
}
