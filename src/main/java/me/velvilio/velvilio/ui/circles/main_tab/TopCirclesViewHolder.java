/*
 * View holder for the starred circles header row: it binds a nested recycler view and shows the
 * circles in a horizontal list with 16.0F spacing between items.
 */
package me.velvilio.velvilio.ui.circles.main_tab;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.circles.tab.CircleReorderAdapter;
import app.news.list.NewsActionListener;
import app.news.list.NewsItemDecoration;

public class TopCirclesViewHolder extends RecyclerView.ViewHolder {
    public RecyclerView mTopCirclesRecyclerView;

    /**
     * final, so each holder keeps one adapter for its whole life; the adapter receives the
     * listener passed to the constructor.
     */
    public final CircleReorderAdapter topCirclesAdapter;

    public TopCirclesViewHolder(View v, NewsActionListener listener) {
        super(v);

        // Binding the xml file
        ButterKnife.bind(this, v);

        // Initialise the RecyclerView for starred circles
        topCirclesAdapter = new CircleReorderAdapter(listener);
        // mTopCirclesRecyclerView is only set by the bind call above, so that call must come
        // first.
        mTopCirclesRecyclerView.setAdapter(topCirclesAdapter);
        mTopCirclesRecyclerView.setLayoutManager(new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mTopCirclesRecyclerView.addItemDecoration(new NewsItemDecoration.HorizontalSpacingDecoration(16.0F));
    }
}
