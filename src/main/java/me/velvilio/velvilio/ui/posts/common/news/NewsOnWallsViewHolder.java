/*
 * Shows a home-wall news block with three tabs keyed "latest", "friends" and "my". The constructor
 * wires each tab wrapper to report its key to the listener. It wires the read-more link to open
 * NewsBrowserActivity with the current selectedKey, and it gives the inner vertical list its
 * NewsPostsAdapter. bindNews then takes a key, reads that tab's list from NewsFeedCache and caps
 * it at a resource-defined count before feeding the adapter. It also records ids of shown items
 * not yet served, then colours the tab titles and shows one underline.
 */
package me.velvilio.velvilio.ui.posts.common.news;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.helpers.AppUtils;
import app.chat.invite.News;
import app.parse.cache.NewsFeedCache;
import app.parse.cache.StringKeySet;
import app.news.list.NewsItemDecoration;
import app.news.list.NewsActionListener;
import app.ui.posts.holder.news.NewsPostsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.news.NewsBrowserActivity;

public class NewsOnWallsViewHolder extends RecyclerView.ViewHolder {

    /**
     * Like the other m-prefixed views, filled by the ButterKnife.bind call in the constructor and
     * null before it.
     */
    public TextView mLatestNewsTitleTextView;

    public TextView mFriendsWantToChatNewsTitleTextView;

    public TextView mMyWantToChatNewsTitleTextView;

    public View mLatestNewsUnderlineView;

    public View mFriendsWantToChatNewsUnderlineView;

    public View mMyWantToChatNewsUnderlineView;

    public TextView mReadMoreNewsTextView;

    /**
     * Created once per holder in the constructor; each bindNews replaces its feed rather than
     * making a new adapter.
     */
    public final NewsPostsAdapter adapter;

    /**
     * Set by every bindNews and never null afterwards; before the first bind it is null, and a
     * read-more tap would pass that null.
     */
    public String selectedKey;

    public NewsOnWallsViewHolder(final View itemView, final NewsActionListener listener) {
        super(itemView);
        // Must run before any m-prefixed field is used, since the binding fills them; the
        // read-more listener below depends on this.
        ButterKnife.bind(this, itemView);

        final Context context = itemView.getContext();

        // Tab taps only report the key to the listener; the holder does not change selectedKey
        // itself, so the new tab appears once bindNews is called again.
        itemView.findViewById(R.id.latestNewsWrapper).setOnClickListener(view -> {
            listener.onNewsAction("latest", NewsActionListener.NewsAction.VIEW_NEWS_ON_WALLS);
        });

        itemView.findViewById(R.id.friendsWantToChatNewsWrapper).setOnClickListener(view -> {
            listener.onNewsAction("friends", NewsActionListener.NewsAction.VIEW_NEWS_ON_WALLS);
        });

        itemView.findViewById(R.id.myWantToChatNewsWrapper).setOnClickListener(view -> {
            listener.onNewsAction("my", NewsActionListener.NewsAction.VIEW_NEWS_ON_WALLS);
        });

        mReadMoreNewsTextView.setOnClickListener(view -> {
            // selectedKey is read when the tap happens, not when the listener is set, so the link
            // follows the most recent bindNews.
            AppUtils.startActivityWithString(itemView.getContext(), NewsBrowserActivity.class, "selectedKey", selectedKey);
        });

        RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        adapter = new NewsPostsAdapter(listener);
        recyclerView.setAdapter(adapter);

        // Vertical and not reversed, so the news show top to bottom in feed order.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        // Zero spacing between rows.
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(0.0f));
    }

    public void bindNews(final String key) {
        // A null key falls back to the latest tab.
        if (key == null) {
            selectedKey = "latest";
        } else {
            selectedKey = key;
        }

        // A key with nothing cached shows an empty list instead of failing.
        List<News> newsList = NewsFeedCache.getInstance().get(selectedKey);
        if (newsList == null) {
            newsList = new ArrayList<News>();
        }

        final Resources resources = itemView.getResources();

        // Example: with a count of 3 and 5 cached items, the first 3 are shown and the read-more
        // link appears; with exactly 3 items, all are shown and the link is hidden.
        int count = resources.getInteger(R.integer.KCNumberOfNewsToShowOnHome);
        if (newsList.size() > count) {
            // subList is a view backed by the cached list, so the adapter and the loop below work
            // on the cached items themselves, not on a copy.
            newsList = newsList.subList(0, count);
            adapter.setFeed(selectedKey, newsList);

            mReadMoreNewsTextView.setVisibility(View.VISIBLE);
        } else {
            adapter.setFeed(selectedKey, newsList);

            mReadMoreNewsTextView.setVisibility(View.GONE);
        }

        // Collect the shown news that are not served yet
        List<String> newsIds = new ArrayList<String>();

        // Only items actually shown, after the cap, are checked.
        for (News news : newsList) {
            // An item is skipped if its currentUserServed flag is set or its id is already in
            // StringKeySet, so no id is collected twice.
            if (!news.getBoolean("currentUserServed") && !StringKeySet.getInstance().contains(news.getObjectId())) {
                newsIds.add(news.getObjectId());
            }
        }

        if (!newsIds.isEmpty()) {
            // Friends news go through News.markNewsAsServed; every other key only records its ids
            // in StringKeySet.
            if (selectedKey.equals("friends")) {
                News.markNewsAsServed(newsIds);
            } else {
                StringKeySet.getInstance().addAll(newsIds);
            }
        }

        // Each flag is true when that tab's cached list is non-empty, with null counting as empty,
        // whatever the served state of its items. It picks dark rather than light gray for a title
        // that is not selected.
        boolean latestAllNewsServed = !CollectionUtils.isEmpty(NewsFeedCache.getInstance().get("latest"));
        boolean friendsAllNewsServed = !CollectionUtils.isEmpty(NewsFeedCache.getInstance().get("friends"));
        boolean myAllNewsServed = !CollectionUtils.isEmpty(NewsFeedCache.getInstance().get("my"));

        // The selected tab's title turns orange and its underline shows; the other two hide their
        // underlines and take a gray from the flags above. A key other than the three leaves
        // colours and underlines as they were.
        if (selectedKey.equals("latest")) {
            mLatestNewsTitleTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.VELVILIO_ORANGE_FF6C00, null));
            mFriendsWantToChatNewsTitleTextView.setTextColor(ResourcesCompat.getColor(resources, friendsAllNewsServed ? R.color.SOFT_BLACK_COLOR_333333 : R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, null));
            mMyWantToChatNewsTitleTextView.setTextColor(ResourcesCompat.getColor(resources, myAllNewsServed ? R.color.SOFT_BLACK_COLOR_333333 : R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, null));

            mLatestNewsUnderlineView.setVisibility(View.VISIBLE);
            mFriendsWantToChatNewsUnderlineView.setVisibility(View.GONE);
            mMyWantToChatNewsUnderlineView.setVisibility(View.GONE);
        } else if (selectedKey.equals("friends")) {
            mLatestNewsTitleTextView.setTextColor(ResourcesCompat.getColor(resources, latestAllNewsServed ? R.color.SOFT_BLACK_COLOR_333333 : R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, null));
            mFriendsWantToChatNewsTitleTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.VELVILIO_ORANGE_FF6C00, null));
            mMyWantToChatNewsTitleTextView.setTextColor(ResourcesCompat.getColor(resources, myAllNewsServed ? R.color.SOFT_BLACK_COLOR_333333 : R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, null));

            mLatestNewsUnderlineView.setVisibility(View.GONE);
            mFriendsWantToChatNewsUnderlineView.setVisibility(View.VISIBLE);
            mMyWantToChatNewsUnderlineView.setVisibility(View.GONE);
        } else if (selectedKey.equals("my")) {
            mLatestNewsTitleTextView.setTextColor(ResourcesCompat.getColor(resources, latestAllNewsServed ? R.color.SOFT_BLACK_COLOR_333333 : R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, null));
            mFriendsWantToChatNewsTitleTextView.setTextColor(ResourcesCompat.getColor(resources, friendsAllNewsServed ? R.color.SOFT_BLACK_COLOR_333333 : R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, null));
            mMyWantToChatNewsTitleTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.VELVILIO_ORANGE_FF6C00, null));

            mLatestNewsUnderlineView.setVisibility(View.GONE);
            mFriendsWantToChatNewsUnderlineView.setVisibility(View.GONE);
            mMyWantToChatNewsUnderlineView.setVisibility(View.VISIBLE);
        }
    }
}
