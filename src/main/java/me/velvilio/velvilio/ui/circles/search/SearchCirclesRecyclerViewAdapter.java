/*
 * Supplies the rows of the circle search list: a fixed header holding the search box, then a flat
 * items list of section titles and circle rows, and no footer. Each ItemRef carries its view type
 * in its position field: 0 for a text section title, 6 for a search result and 7 for a suggested
 * circle. setCircles rebuilds the list from both circle lists, while setSearchResults inserts
 * results at the top without a full refresh. The header holder reads the activity's searching and
 * query state each time it is bound.
 */
package me.velvilio.velvilio.ui.circles.search;

import android.app.SearchManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.model2.Circle;
import app.data.realm.CachedUser;
import app.news.list.HeaderFooterAdapter;
import app.news.list.ItemRef;
import app.realm.migration.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.common.SingleCircleViewHolder;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewViewHolder;
import me.velvilio.velvilio.ui.general.views.KCSearchView;

public class SearchCirclesRecyclerViewAdapter extends HeaderFooterAdapter {
    public final SearchCirclesActivity activity;

    /**
     * Holds only the rows below the header, so adapter position n maps to items index n - 1.
     */
    public final List<ItemRef> items = new ArrayList<>();

    public SearchCirclesRecyclerViewAdapter(SearchCirclesActivity activity) {
        this.activity = activity;

        // Show the header
        hasHeader = true;
        // Do not show footer
        hasFooter = false;
    }

    public View headerView;

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        // Kept so that item clicks can hide the keyboard and clear focus from the search box.
        headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_header_search_circles, parent, false);
        return new SearchCirclesHeaderViewHolder(headerView, (SearchCirclesActivity) activity);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        SearchCirclesHeaderViewHolder viewHolder = (SearchCirclesHeaderViewHolder) holder;
        viewHolder.updateState((SearchCirclesActivity) activity);
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {

    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        if (viewType == 6 ||
            viewType == 7) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.circles_single_circle_linear_large, parent, false);
            SingleCircleViewHolder.LinearLarge holder = new SingleCircleViewHolder.LinearLarge(itemView, false, true);
            // The click handler looks up the row's current adapter position when clicked, so rows
            // shifted by later inserts still open the right circle.
            holder.itemView.setOnClickListener(v -> {
                ViewUtils.hideKeyboard(headerView);
                headerView.clearFocus();

                int position = holder.getAdapterPosition();
                // The item has no position
                if (position == RecyclerView.NO_POSITION) return;

                // Subtracts one to skip the header row at adapter position 0.
                Object object = items.get(position - 1).item;

                if (object instanceof Circle) {
                    ((SearchCirclesActivity) activity).openCircleProfile((Circle) object, (viewType == 7));
                }
            });

            return holder;
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_section_header_text_light, parent, false);
            return new RecyclerViewViewHolder.SectionHeaderLight(itemView);
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        // Indexes items directly with the position it receives and relies on the stored type, not
        // on the holder class, to choose the cast.
        if ((items.get(position).position == 6) ||
                (items.get(position).position == 7)) {
            SingleCircleViewHolder.LinearLarge viewHolder = (SingleCircleViewHolder.LinearLarge) holder;
            viewHolder.bindCircle((Circle) items.get(position).item, null, false);
        } else {
            RecyclerViewViewHolder.SectionHeaderLight viewHolder = (RecyclerViewViewHolder.SectionHeaderLight) holder;
            viewHolder.mTextView.setText((String) items.get(position).item);
        }
    }

    @Override
    public int getItemType(int position) {
        return items.get(position).position;
    }

    /**
     * Rebuilds the list from scratch. For example, 2 results and 3 suggestions give 7 rows: a
     * title, 2 rows of type 6, a title, 3 rows of type 7. An empty or null list adds neither its
     * title nor its rows.
     */
    public void setCircles(List<? extends Circle> listedGroups,
                                       List<? extends Circle> suggestedGroups) {
        items.clear();
        int itemCount = 0;

        if (!CollectionUtils.isEmpty(listedGroups)) {
            items.add(new ItemRef(activity.getString(R.string._SearchCircles_FoundNotJoinedCircles), 0));
            itemCount++;

            for (Circle group : listedGroups) {
                items.add(new ItemRef(group, 6));
                itemCount++;
            }
        }

        if (!CollectionUtils.isEmpty(suggestedGroups)) {
            items.add(new ItemRef(
                    CachedUser.getCurrentUser().getFriends().size() <= 1
                            ? activity.getString(R.string._SearchCircles_DiscoverSuggestedCircles)
                            : activity.getString(R.string._SearchCircles_DiscoverFriendsCircles),
                    0));
            itemCount++;

            for (Circle group : suggestedGroups) {
                items.add(new ItemRef(group, 7));
                itemCount++;
            }
        }

        this.itemCount = itemCount;
        notifyDataSetChanged();
    }

    /**
     * Inserts results above the current rows. Each circle goes in at index 1 while walking the
     * list backwards, so [A, B, C] ends up as title, A, B, C. Any earlier results already in items
     * are not removed here.
     */
    public void setSearchResults(List<? extends Circle> searchedGroups) {
        int itemCount = 0;

        if (!CollectionUtils.isEmpty(searchedGroups)) {
            items.add(0, new ItemRef(activity.getString(R.string._SearchCircles_FoundNotJoinedCircles), 0));
            itemCount++;

            for (int index = searchedGroups.size() - 1; index >= 0; index--) {
                Circle group = searchedGroups.get(index);
                items.add(1, new ItemRef(group, 6));
                itemCount++;
            }
        }

        // The total count is the whole list. The local count covers only the new rows, which start
        // at adapter position 1 because the search header occupies position 0.
        this.itemCount = items.size();
        notifyItemRangeInserted(1, itemCount);
    }

    public static class SearchCirclesHeaderViewHolder extends RecyclerView.ViewHolder {
        public KCSearchView mSearchView;
        public ProgressBar mProgressBar;
        public View mBlockingView;

        public SearchCirclesHeaderViewHolder(View itemView, SearchCirclesActivity activity) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            SearchManager searchManager = (SearchManager) itemView.getContext().getSystemService(Context.SEARCH_SERVICE);

            if (searchManager != null) {
                // Points the search box at this activity's searchable configuration, so a
                // submitted query comes back to the activity as a search intent.
                mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
            }
        }

        /**
         * Called on every header bind: while a search runs, the box loses focus and is dimmed and
         * disabled, and the progress bar and blocking view are shown.
         */
        public void updateState(SearchCirclesActivity activity) {
            if (activity.isSearching()) {
                mSearchView.clearFocus();
            }

            mProgressBar.setVisibility(activity.isSearching() ? View.VISIBLE : View.GONE);
            mBlockingView.setVisibility(activity.isSearching() ? View.VISIBLE : View.GONE);
            ViewUtils.setEnabledWithAlpha(mSearchView, !activity.isSearching());

            // Reset keywords
            if (activity.getQuery() != null) {
                mSearchView.setQuery(activity.getQuery(), false);
            }
        }
    }
}
