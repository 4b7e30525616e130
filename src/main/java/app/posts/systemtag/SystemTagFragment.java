/*
 * Shows posts for a wall filter read from the launching intent, and leaves the loading of further
 * pages to subclasses through onEndOfList. onCreateView builds the linear list and its adapter.
 * onResume reads the filter the first time and refreshes the rows afterwards.
 * setEndlessScrollEnabled switches the adapter footer and the scroll listener together.
 */
package app.posts.systemtag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.analytics.AnalyticsTracker;
import app.core.main.data.parse.Post;
import app.news.list.EndlessScrollListener;
import app.news.list.NewsItemDecoration;

import me.velvilio.velvilio.ui.posts.common.PostsAbstractFragment;

//posts filtered by a system tag
public abstract class SystemTagFragment extends PostsAbstractFragment {

    /**
     * Read from the intent's "filter" extra on the first resume. It stays null when the intent
     * carries no extras.
     */
    public Post.WallFilter filter;

    /**
     * The scroll listener is created and registered at most once. The last item is redrawn only
     * when adapter.loadingMore flips, while the listener's flag is synced on every call.
     */
    public void setEndlessScrollEnabled(boolean endlessScrollEnabled) {
        if (endlessScrollEnabled != adapter.loadingMore) {
            if (endlessScrollEnabled) {
                if (listener == null) {
                    // itemDecoration holds the LinearLayoutManager from onCreateView, so this cast
                    // needs that method to have run. Math.round(4) yields 4.
                    listener = new EndlessScrollListener((LinearLayoutManager) itemDecoration, Math.round(4)) {
                        @Override
                        public void onLoadMore() {
                            onEndOfList();
                        }
                    };
                    mRecyclerView.addOnScrollListener(listener);
                }
                adapter.loadingMore = true;
            } else {
                adapter.loadingMore = false;
            }
            adapter.notifyLastItemChanged();
        }
        if (listener != null && listener.loadingAtBottom != endlessScrollEnabled) {
            listener.loadingAtBottom = endlessScrollEnabled;
        }
    }

    public abstract void onEndOfList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        itemDecoration = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(itemDecoration);

        int VERTICAL_ITEM_SPACE = 10;
        mRecyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(VERTICAL_ITEM_SPACE, false, true));

        adapter = new SystemTagAdapter(this);
        mRecyclerView.setAdapter(adapter);

        AnalyticsTracker.trackScreen("System Tag Filter", null, null);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null displayItems means no rows have been set yet, and only then is the filter read.
        // On later resumes the existing rows are refreshed.
        if (displayItems == null) {
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                filter = (Post.WallFilter) extras.get("filter");
            }
        } else {
            adapter.refreshData();
        }
    }

}
