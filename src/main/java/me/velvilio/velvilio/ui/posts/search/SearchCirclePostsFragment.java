/*
 * Runs hashtag post searches either within one circle or across everything, with a toolbar
 * drop-down for choosing that scope. currentUser holds the scope picked now and searchedCircle the
 * scope of the last search actually run. onInitialHashtags copies one into the other before
 * calling search, and the submit, tap and paging paths compare the query and scope through
 * hasSearchChanged. onResume builds the toolbar title and drop-down once, guarded by displayItems
 * being null, and the circle list itself is created on the first drop-down opening. A local
 * friends-update broadcast makes refreshResults prune the results and then rerun the search or
 * clear the stored hashtags.
 */
package me.velvilio.velvilio.ui.posts.search;

import app.data.realm.CachedUser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.segment.analytics.Properties;

import app.chat.message.PostChatState;
import app.model2.Circle;
import app.model2.Post;
import app.data.realm.LocalPost;
import app.helpers.AppUtils;
import app.helpers.DropDownArrowAnimator;
import app.analytics.AnalyticsTracker;
import app.realm.migration.ViewUtils;
import app.news.list.NewsActionListener;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.circles.list.SingleCircleAdapter;
import app.posts.hashtag.PostHashtagSearchFragment;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.velvilio.velvilio.R;

public class SearchCirclePostsFragment extends PostHashtagSearchFragment implements PositionCallback {
    /**
     * Created on the first registerReceiver call and reused after that, so unregisterReceiver
     * removes the same instance that was registered.
     */
    public BroadcastReceiver friendsUpdateReceiver;

    public SingleCircleAdapter hashtagAdapter;

    /**
     * Re-read from the user's circles each time the drop-down opens; onPositionSelected indexes
     * into it, so it must stay the same list that was handed to hashtagAdapter.
     */
    public List<Circle> userCircles = new ArrayList<>();


    /**
     * Scope of the last search run, assigned only in onInitialHashtags; null means that search was
     * not limited to a circle.
     */
    public Circle searchedCircle;

    public RecyclerView recyclerView;
    public RelativeLayout dropDownWrapper;
    public TextView titleView;

    /**
     * Created in onResume after the title click listener is attached; the listener reads it only
     * when clicked, by which time it exists.
     */
    public DropDownArrowAnimator toolbarController;

    @Override
    public void onNewsAction(Object target, NewsActionListener.NewsAction action) {
        // A tapped hashtag replaces the query text without submitting it, then searches within the
        // scope picked now. The last searched circle is compared with it; repeating the same search
        // only shakes the list.
        if (action == NewsActionListener.NewsAction.SEARCH && target instanceof HashMap) {
            HashMap<String, Object> map = (HashMap<String, Object>) target;
            String hashtag = (String) map.get("hashtag");

            // Passing false fills the search box without submitting, so only the code below
            // decides whether a search runs.
            searchView.setQuery(hashtag, false);
            // The tapped text is parsed with the resource-defined cap on how many hashtags are
            // searchable.
            List<String> hashtags = AppUtils.parseHashtags(hashtag, getResources().getInteger(R.integer.KCMaxNumberOfPostHashtagsSearchable));
            final String uid = searchedCircle != null ? searchedCircle.getObjectId() : null;
            if (hasSearchChanged(hashtags, uid)) {
                onInitialHashtags(hashtags);
            } else {
                shakeRecyclerView();
            }
        } else {
            super.onNewsAction(target, action);
        }
    }

    @Override
    public void reloadData() {
        // Hidden posts are removed only when the current user has a non-empty chat id text or
        // member id text; otherwise reloading does nothing here.
        if (!TextUtils.isEmpty(CachedUser.getCurrentUser().getChatIdText()) || !TextUtils.isEmpty(CachedUser.getCurrentUser().getMemberIdText())) {
            removeHiddenPosts();
        }
    }

    @Override
    public void onInitialHashtags(List<String> hashtags) {
        String uid;
        // The assignment inside the condition makes the scope picked now the searched scope,
        // whether it is a circle or null, so later comparisons against searchedCircle use it.
        if ((searchedCircle = currentUser) != null) {
            String searchContent = TextUtils.join(" ", hashtags);
            uid = currentUser.getObjectId();

            // The analytics scope label follows isVerified on the circle: "Circle (Joined)" when
            // true, "Circle (Not Joined)" otherwise.
            Properties properties = AnalyticsTracker.buildProperties(null, currentUser.isVerified() ? "Circle (Joined)" : "Circle (Not Joined)");
            properties.putValue("Search String", searchContent);
            properties.putValue("Circle Id", uid);
            AnalyticsTracker.trackEvent("Perform Hashtag Search", properties);
        } else {
            Properties properties = AnalyticsTracker.buildProperties(null, "All");
            properties.putValue("Search String", TextUtils.join(" ", hashtags));
            AnalyticsTracker.trackEvent("Perform Hashtag Search", properties);
            uid = null;
        }

        // The circle id goes in the second argument; the third, which the user search fills with a
        // user id, stays null.
        search(hashtags, uid, null);
    }

    @Override
    public void onHashtagsSubmitted(List<String> hashtags) {
        // An empty hashtag list or an unchanged hashtags-and-circle pair shakes the list instead
        // of searching again. The last searched circle is compared with the one picked now.
        final String uid = searchedCircle != null ? searchedCircle.getObjectId() : null;
        if (hashtags.isEmpty() || !hasSearchChanged(hashtags, uid)) {
            shakeRecyclerView();
            return;
        }
        onInitialHashtags(hashtags);
    }

    @Override
    public void registerReceiver() {
        super.registerReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.KCCurrentUserFriendsDidUpdateNotification));

        if (friendsUpdateReceiver == null) {
            friendsUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        if (action.equals(context.getString(R.string.KCCurrentUserFriendsDidUpdateNotification))) {
                            refreshResults(SearchCirclePostsFragment.this);
                        }
                    }
                }
            };
        }
        // Registered through LocalBroadcastManager, so only broadcasts sent through it inside this
        // app reach the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(friendsUpdateReceiver, intentFilter);
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();

        // Removes the instance created in registerReceiver, so it expects registerReceiver to have
        // run first.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(friendsUpdateReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();
        String circleId = intent.getStringExtra("circleId");
        // Without a non-empty "circleId" extra, currentUser keeps whatever value the superclass
        // gave it.
        if (!TextUtils.isEmpty(circleId)) {
            currentUser = AppUtils.findCircleById(circleId, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // displayItems is null only before the first resume, so the toolbar view, click listener
        // and adapter mode are set up once rather than on every return to the screen.
        if (displayItems == null) {
            Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
            LinearLayout group = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.toolbar_title_view_with_drop_down_arrow, toolbar, false);
            toolbar.addView(group);

            titleView = group.findViewById(R.id.titleTextView);

            // The title acts as a toggle: a collapsed drop-down is opened, an expanded one is
            // closed.
            group.setOnClickListener(view -> {
                if (toolbarController.collapsed) {
                    // Keyboard and focus are dropped before the list slides open so the keyboard
                    // does not cover it.
                    ViewUtils.hideKeyboard(searchView);
                    searchView.clearFocus();

                    // The circle list view and its adapter are built on the first opening only;
                    // later openings reuse them.
                    if (recyclerView == null) {
                        dropDownWrapper = getActivity().findViewById(R.id.dropDownWrapper);
                        recyclerView = getActivity().findViewById(R.id.recyclerView);

                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                        // this is passed as the PositionCallback, so tapping a row calls
                        // onPositionSelected.
                        hashtagAdapter = new SingleCircleAdapter(this, true, false, 0,
                                R.string._Circles_AllInclusiveSearch, R.string._Circles_AllInclusiveSearchIntro,
                                false, false);

                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(hashtagAdapter);
                        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0f, false, true));

                        ViewUtils.setTintedBackground(getActivity().findViewById(R.id.blueGradientTop), R.drawable.blue_gradient_top, R.color.DEEP_BLUE_COLOR_CIRCLES_204260);
                        ViewUtils.setTintedBackground(getActivity().findViewById(R.id.blueGradientBottom), R.drawable.blue_gradient_bottom, R.color.DEEP_BLUE_COLOR_CIRCLES_204260);
                    }

                    // Circles are re-read on every opening so that both the list and the height
                    // from getDropDownHeight follow the current circles.
                    userCircles = app.data.realm.Circle.getMyCircles();
                    if (hashtagAdapter != null) {
                        hashtagAdapter.setCircles(userCircles);
                    }

                    toolbarController.setAnimatedView(dropDownWrapper);
                    // getDropDownHeight gives dp, converted to pixels here; the same 150 is passed
                    // to collapse in showDropDown.
                    toolbarController.expand(AppUtils.dpToPx(getDropDownHeight()), 150);
                } else {
                    showDropDown(true);
                }
            });

            toolbarController = new DropDownArrowAnimator(group);

            updateTitle();

            displayItems = new ArrayList<>();

            adapter.mode = 6;
        }
    }

    @Override
    public void onEndOfList() {
        // The next page loads only when hasSearchChanged sees no difference between the typed
        // query with the picked scope and the last search; paging then uses the stored hashtags
        // and searchedCircle's id.
        List<String> hashtags = AppUtils.parseHashtags(searchView.getQuery().toString(), getResources().getInteger(R.integer.KCMaxNumberOfPostHashtagsSearchable));
        final String uid = currentUser != null ? currentUser.getObjectId() : null;
        if (!hasSearchChanged(hashtags, uid)) {
            loadNextPage(this.hashtags, searchedCircle != null ? searchedCircle.getObjectId() : null, null);
        }
    }

    public final float getDropDownHeight() {
        // One extra row beyond the circles, 68 dp each, plus 12 dp: with 3 circles this is 12 + 4
        // × 68 = 284 dp.
        float resultHeight = 12.0f + (userCircles.size() + 1) * 68.0f;

        float screenHeight = AppUtils.pxToDp(getResources().getDisplayMetrics().heightPixels) - 56.0f;
        // The cap is 0.618 of the screen height minus 56 dp: on a 700 dp screen that is 644 ×
        // 0.618 ≈ 398 dp, so 10 circles (760 dp) are cut to about 398 dp.
        float maxHeight = screenHeight * 0.618f;

        // The floor at 0 keeps the height from going negative on a very short screen.
        return Math.max(0, Math.min(resultHeight, maxHeight));
    }

    public final void updateTitle() {
        // Before onResume builds the toolbar group there is no title view, so calls from
        // onPositionSelected or removePostsOfCircle do nothing until then.
        if (titleView == null) {
            return;
        }

        if (currentUser != null) {
            // An empty circle name is shown as "?" inside the formatted title.
            String name = !TextUtils.isEmpty(currentUser.getName()) ? currentUser.getName() : "?";
            String title = String.format(getString(R.string._SearchPosts_SearchInCircleTitle), name);

            titleView.setText(title);
            titleView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.VELVILIO_YELLOW_FFC800, null));
        } else {
            titleView.setText(R.string._SearchPosts_SearchEverythingTitle);
            titleView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.WHITE_COLOR_FFFFFF, null));
        }
    }

    @Override
    public void onPositionSelected(int position) {
        // -1 selects the unscoped search; any other position indexes userCircles. Picking only
        // changes the scope and title; no search runs until the next submit or tap.
        if (position == -1) {
            currentUser = null;
            updateTitle();

            showDropDown(true);
        } else {
            currentUser = userCircles.get(position);
            updateTitle();

            showDropDown(true);
        }
    }

    public static void refreshResults(SearchCirclePostsFragment fragment) {
        // Both are null before the first onResume, so broadcasts arriving earlier are ignored.
        if (fragment.adapter != null && fragment.displayItems != null) {
            fragment.removeUnwantedPosts();

            if (fragment.displayItems.isEmpty()) {
                // When nothing is left after pruning, the search reruns from the search box text
                // with whatever scope is picked now.
                fragment.onInitialHashtags(AppUtils.parseHashtags(fragment.searchView.getQuery().toString(), fragment.getResources().getInteger(R.integer.KCMaxNumberOfPostHashtagsSearchable)));
            } else {
                if (fragment.currentUser == null) {
                    // With results remaining in the unscoped mode, the stored hashtags that
                    // onEndOfList pages with are emptied.
                    fragment.hashtags.clear();
                }
            }
        }
    }

    @Override
    public void removePostsOfCircle(String gid) {
        if (adapter != null && displayItems != null) {
            // Closes the drop-down first; showDropDown returns early if it was never opened.
            showDropDown(true);

            // The scope is dropped when the picked circle is not joined or is the circle being
            // removed; all wrappers are then cleared and the search reset.
            if (currentUser != null && (!currentUser.isJoined() || gid.equals(currentUser.getObjectId()))) {
                currentUser = null;
                updateTitle();
                showDropDown(true);

                wrappers.clear();
                resetSearch();
            } else {
                boolean changed = false;
                // Iterating a copy lets the loop remove entries from this.wrappers without
                // disturbing the iteration.
                List<PostChatState> wrappers = new ArrayList<>(this.wrappers);
                for (PostChatState wrapper : wrappers) {
                    LocalPost post = wrapper.post;
                    // Keep loaded posts without links, and linked posts that neither equal the id nor fail the match
                    if (!AppUtils.isLocalPostLoaded(post) || !TextUtils.isEmpty(post.getLinkIdsText())
                            && (post.getLinkIdsText().equals(gid) || !AppUtils.isPostMatchingHashtag(post, gid))) {
                        // For example, a loaded post whose link id text is exactly gid is removed,
                        // while a loaded post with empty link id text stays whatever gid is.
                        this.wrappers.remove(wrapper);
                        changed = true;
                    }
                }
                // resetSearch runs only when at least one wrapper was removed.
                if (changed) {
                    resetSearch();
                }
            }
        }
    }

    public final void showDropDown(boolean showKeyboard) {
        // There is nothing to close before the first opening creates dropDownWrapper.
        if (dropDownWrapper == null) {
            return;
        }

        // The height is recomputed from the current userCircles, so it matches the expanded height
        // unless the list changed since opening.
        toolbarController.collapse(AppUtils.dpToPx(getDropDownHeight()), 150);

        if (showKeyboard) {
            // With showKeyboard true, the keyboard is toggled and the search box takes focus so
            // typing can continue.
            ViewUtils.toggleKeyboard(searchView);
            searchView.requestFocus();
        }
    }

    @Override
    public void followPost(Post post, String source) {
        super.followPost(post, source);

        // Tracked after the superclass handling, with the label fixed to "Follow on Search Posts"
        // whatever source is passed in.
        Properties properties = AnalyticsTracker.buildProperties(null, "Follow on Search Posts");
        AnalyticsTracker.trackEvent("Join Post", properties);
    }
}
