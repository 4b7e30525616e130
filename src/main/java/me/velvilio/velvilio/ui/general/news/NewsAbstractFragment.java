/*
 * Shows one cached news feed, looked up in NewsFeedCache by listKey, in a RecyclerView, with a
 * placeholder view over the list when the feed is empty. The caller sets newsType, listKey and
 * emptyTextResId before the view is created, because onCreateView builds the adapter from newsType
 * and refreshList reads the other two. A NewsUpdateReceiver built around this fragment listens for
 * three local news notifications from onCreate until onDestroy. Long-clicking a news item opens an
 * action sheet to open its post, toggle "want to chat" or hide it. Each refresh of a non-empty
 * feed other than "my" also marks its unserved items as served.
 */
package me.velvilio.velvilio.ui.general.news;

import app.helpers.AppUtils;
import org.apache.commons.collections4.CollectionUtils;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.chat.invite.AppUser;
import app.chat.invite.News;
import app.parse.cache.NewsFeedCache;
import app.parse.cache.StringKeySet;
import app.data.realm.LocalPost;
import app.ui.base.popups.ActionSheet;
import app.news.list.NewsActionListener;
import app.news.feed.NewsFeedAdapter;
import app.news.feed.NewsUpdateReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.PlaceholderView;
import me.velvilio.velvilio.ui.posts.single.SinglePostActivity;

public class NewsAbstractFragment extends Fragment implements NewsActionListener {
    public RecyclerView mRecyclerView;
    public PlaceholderView mNoDataView;
    public FrameLayout mWrapperFrameLayout;

    /**
     * Read only when onCreateView builds the adapter, so a change after that does not reach the
     * adapter already in use.
     */
    public int newsType = 0;
    /**
     * Key for both the NewsFeedCache lookup and the adapter's feed; the value "my" turns off
     * served marking, and refreshList calls equals on it whenever the feed has items, so it must
     * be set by then.
     */
    public String listKey;
    /**
     * String resource shown in the empty placeholder; 0 means no resource, and the placeholder
     * text is then cleared.
     */
    public int emptyTextResId = 0;
    public NewsFeedAdapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Held in a field so onDestroy unregisters the same instance that onCreate registered.
     */
    public BroadcastReceiver newsUpdateReceiver;

    //region Initialization

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.KCAllNewsDidUpdateNotification));
        filter.addAction(getString(R.string.KCOneNewsDidUpdateNotification));
        filter.addAction(getString(R.string.KCCurrentUserDidCreateNewPostNotification));

        // A receiver already assigned is kept rather than replaced; otherwise one is created
        // around this fragment.
        if (newsUpdateReceiver == null) newsUpdateReceiver = new NewsUpdateReceiver(this);

        // Registered with the activity's LocalBroadcastManager, so only local broadcasts carrying
        // one of the three actions above reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newsUpdateReceiver, filter);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        // Fills mRecyclerView, mNoDataView and mWrapperFrameLayout from the inflated layout; every
        // step below depends on them.
        ButterKnife.bind(this, rootView);

        layoutManager = new LinearLayoutManager(getActivity());
        // A fresh adapter is built on each view creation, so the adapter always belongs to the
        // current view.
        adapter = new NewsFeedAdapter(newsType, this);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        // Turning off change animations stops a changed row from cross-fading between its old and
        // new content when the feed updates.
        if (mRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // Must run after the adapter is attached and the views are bound, because refreshList
        // hands the feed to the adapter and toggles mNoDataView.
        refreshList();

        return rootView;
    }

    @Override  public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a configuration change the placeholder is resized to fill the wrapper below any
        // header; the listener counts global layout callbacks and acts only on the second one.
        mWrapperFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public int globalLayoutCount = 0;
            @Override public void onGlobalLayout() {
                ++globalLayoutCount;
                if (globalLayoutCount == 2) {
                    int placeHolderViewY = 0;
                    if (adapter.hasHeader) {
                        // Position 0 holds the header only when the adapter reports one, and
                        // findViewByPosition returns null if that row is not laid out, in which
                        // case the offset stays 0.
                        View headerView = layoutManager.findViewByPosition(0);
                        if (headerView != null) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
                            placeHolderViewY += headerView.getHeight() + params.topMargin;
                        }
                    }

                    // Example: wrapper 1000 px tall, header 120 px with a 8 px top margin gives an
                    // offset of 128, so the placeholder starts at y 128 and is 872 px tall.
                    mNoDataView.getLayoutParams().height = mWrapperFrameLayout.getHeight() - placeHolderViewY;
                    mNoDataView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    mNoDataView.setY(placeHolderViewY);
                    mNoDataView.requestLayout();

                    // Removing itself keeps the resize to one run per configuration change; the
                    // counter would otherwise keep growing past 2 without effect.
                    mWrapperFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newsUpdateReceiver);
    }

    //endregion Initialization

    //region - NewsActionListener
    @Override public void onNewsAction(final Object entry, NewsAction action) {
        // Only a long click on a News entry is handled; any other action or entry type does
        // nothing.
        if (action == NewsAction.NEWS_LONG_CLICK && entry instanceof News) {
            final News news = (News) entry;
            final ActionSheet sheet = new ActionSheet(getActivity(), null, getActivity().getWindow());

            // Check if the news was already published as a post
            boolean isNewsPublished = false;
            // Local posts made from this news item; an empty result means no "view post" entry is
            // offered.
            List<LocalPost> posts = LocalPost.findByNewsId(news.getObjectId());
            if (!posts.isEmpty()) {
                for (LocalPost post : posts) {
                    // Publication is judged by the current user's id appearing in a post's
                    // reactions; the first match is enough.
                    if (post.getReactions().contains(AppUser.getCurrentUserId())) {        // Already published
                        isNewsPublished = true;
                        break;
                    }
                }
                // The "view post" entry always opens the first post found, whichever one matched
                // the current user.
                final LocalPost post = posts.get(0);
                sheet.addItem(getString(R.string._News_SingleNewsNewsChat), v -> {
                    // Navigation and its analytics event happen only for a loaded, non-anonymous
                    // post, but the sheet closes on every tap.
                    if (AppUtils.isPostLoaded(post) && !post.isAnonymous()) {
                        AppUtils.startActivityWithString(getContext(), SinglePostActivity.class, "postId", post.getObjectId());
                        AnalyticsTracker.trackTapViewPostOfNews("news_browser", news.getObjectId());
                    }
                    sheet.dismiss();
                });
            }

            // The bookmark and "not interested" entries appear only when no found post lists the
            // current user, which includes the case of no posts at all.
            if (!isNewsPublished) {
                // Mark as "want to chat" or unmark
                sheet.addItem(getString(
                                news.isCurrentUserWantToChat() ?
                                        R.string._News_SingleNewsUnbookmark : R.string._News_SingleNewsBookmark),
                        v -> {
                            // The state is read again at tap time, so the toggle follows the
                            // current flag even if it changed after the label was chosen.
                            boolean markAsWantToChat = !news.isCurrentUserWantToChat();
                            News.markNewsWantToChat(news.getObjectId(), markAsWantToChat);

                            if (markAsWantToChat) {
                                AnalyticsTracker.trackMarkNewsWantToChat("news_browser", news.isCurrentUserNotInterested());
                            }
                            else {
                                AnalyticsTracker.trackUnmarkNewsWantToChat("news_browser");
                            }

                            sheet.dismiss();
                        });

                // Mark as "not interested"
                sheet.addItem(getString(R.string._News_SingleNewsNotInterested), v -> {
                    // Picking "not interested" opens a second sheet with show-less, mute-source
                    // and cancel entries; the first sheet is dismissed right after the second is
                    // shown.
                    final ActionSheet notInterestedActionSheet =
                            new ActionSheet(getActivity(), getString(R.string._News_NotInterestedTitle), getActivity().getWindow());

                    // Show less
                    notInterestedActionSheet.addItem(getString(R.string._News_NotInterestedShowLess), v1 -> {
                        News.markNewsAsNotInterested(news.getObjectId());
                        AnalyticsTracker.trackMarkNewsNotInterested("news_browser", news.isCurrentUserWantToChat());

                        notInterestedActionSheet.dismiss();
                    });

                    // Mute source
                    notInterestedActionSheet.addItem(String.format(
                                    getString(R.string._News_NotInterestedMuteSource), news.getSourceName()),
                            v12 -> {
                                News.muteNewsSource(news.getObjectId(), news.getSourceName());
                                AnalyticsTracker.trackMuteNewsSource("news_browser", news.isCurrentUserWantToChat());

                                notInterestedActionSheet.dismiss();
                            });

                    // Cancel
                    notInterestedActionSheet.addItem(getString(R.string._Cancel), v13 -> notInterestedActionSheet.dismiss());
                    notInterestedActionSheet.showAtLocation(getView(), Gravity.CENTER, 0, 0);

                    AnalyticsTracker.trackTapNotInterestedNews("news_browser", news.getObjectId());

                    sheet.dismiss();
                });
            }

            // Cancel is added last in every case, so it is always the bottom entry of the sheet.
            sheet.addItem(getString(R.string._Cancel), v -> sheet.dismiss());
            sheet.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }
    }
    //endregion - NewsActionListener

    public final void refreshList() {
        // The cached list for listKey may be null; CollectionUtils.isEmpty below treats null the
        // same as an empty list.
        List<News> news = NewsFeedCache.getInstance().get(listKey);
        adapter.setFeed(listKey, news);

        if (CollectionUtils.isEmpty(news)) {
            // An emptyTextResId of 0 yields null here, which the next check treats like an empty
            // string and clears the placeholder text.
            String emptyTitle = (emptyTextResId != 0) ? getString(emptyTextResId) : null;

            mNoDataView.setHidden(false);
            mNoDataView.showContent();
            if (!TextUtils.isEmpty(emptyTitle)) {
                mNoDataView.setDisplayText(emptyTitle);
            }
            else {
                mNoDataView.setDisplayText(null);
            }
            // The empty-state placeholder never shows a button here.
            mNoDataView.setButtonText(null);
        } else {
            if (mNoDataView != null) {
                mNoDataView.setHidden(true);
            }

            // Items in the "my" list are left as they are; every other non-empty feed reports the
            // ids not yet served.
            if (!listKey.equals("my")) {
                // Mark all unserved news as served.
                List<String> unservedNewsIds = new ArrayList<>();
                for (News news1 : news) {
                    // Items already flagged currentUserServed or held in StringKeySet are skipped.
                    // The list may end up empty and is still passed on.
                    if (!news1.getBoolean("currentUserServed") && !StringKeySet.getInstance().contains(news1.getObjectId())) {
                        unservedNewsIds.add(news1.getObjectId());
                    }
                }
                News.markNewsAsServed(unservedNewsIds);
            }
        }
    }
}
