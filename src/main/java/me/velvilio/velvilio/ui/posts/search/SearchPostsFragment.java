/*
 * Runs a hashtag search over posts, optionally scoped to one user or to a circle chosen from a
 * drop-down in the toolbar title. The first time s() runs, launch extras set the starting user,
 * circle and hashtag. After that, submitted queries, tapped hashtags and retries all go through
 * search(), which records its hashtags and circle in previousHashtags and previousCircle.
 * hasSearchChanged compares against those two fields, both to skip repeat searches and to drop
 * responses that arrive after the query or scope has moved on. Results fill postItems and rows,
 * which come from the parent fragment, and onItemRemoved prunes them when a circle goes away.
 */
package me.velvilio.velvilio.ui.posts.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.c;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.DropDownArrow;
import me.velvilio.velvilio.common.ParseErrorFormatter;
import me.velvilio.velvilio.common.analytics.Analytics;
import me.velvilio.velvilio.common.utils.DialogUtils;
import app.helpers.AppUtils;
import me.velvilio.velvilio.common.utils.ViewUtils;
import me.velvilio.velvilio.data.api.SearchApi;
import me.velvilio.velvilio.data.items.PostItem;
import me.velvilio.velvilio.data.models.CircleStore;
import me.velvilio.velvilio.data.models.CurrentUser;
import app.model2.Post;
import app.model2.Circle;
import app.data.realm.CircleMember;
import me.velvilio.velvilio.ui.circles.common.CirclesAdapter;
import app.ui.base.BaseActivity;
import me.velvilio.velvilio.ui.general.recycler_view.ItemSelectionListener;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerItemListener;
import me.velvilio.velvilio.ui.general.recycler_view.decorations.SpacingDecoration;
import me.velvilio.velvilio.ui.posts.common.PostsAbstractFragment;
import me.velvilio.velvilio.ui.posts.common.PostsAdapter;

public class SearchPostsFragment extends PostsAbstractFragment implements ItemSelectionListener {
    /**
     * Set only from the userId extra; when valid, it fixes the title to that user and the circle
     * drop-down is never built.
     */
    private CircleMember user;
    /**
     * Current search scope: set from the circleId extra or the drop-down, cleared by clearCircle,
     * and read by every new search.
     */
    private Circle circle;

    SearchView searchView;
    RelativeLayout dropDownWrapper;
    RecyclerView circlesRecyclerView;
    CirclesAdapter circlesAdapter;
    DropDownArrow dropDownArrow;
    List<Circle> circles = new ArrayList<>();
    private TextView titleView;

    /**
     * Hashtags and circle of the most recent search started, the baseline hasSearchChanged
     * measures new queries and arriving responses against.
     */
    List<String> previousHashtags = new ArrayList<>();
    private Circle previousCircle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        layoutManager = new LinearLayoutManager(h());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new SpacingDecoration(
                20.0f, false, false));
        adapter = new SearchPostsAdapter(this);
        // The adapter's mode is set before it is attached to the results list.
        adapter.mode = PostsAdapter.Mode.SEARCH;
        mRecyclerView.setAdapter(adapter);

        Analytics.logSearchPostsScreen();

        return view;
    }

    @Override
    public void s() {
        super.s();

        // rows starts null, so this setup block runs once per fragment instance; on later calls
        // only adapter.c() is invoked.
        if ((rows == null)) {
            final Bundle bundle = h().getIntent().getExtras();

            if (bundle != null) {
                final String userId = bundle.getString("userId");
                final String circleId = bundle.getString("circleId");
                final String hashtag = bundle.getString("hashtag");

                // userId takes precedence over circleId, matching the launcher, which puts at most
                // one of them.
                if (!TextUtils.isEmpty(userId)) {
                    user = AppUtils.findUserById(userId, null);
                } else if (!TextUtils.isEmpty(circleId)) {
                    circle = AppUtils.findCircleById(circleId, null);
                }

                // Init search view
                searchView = (SearchView) h().findViewById(R.id.postHashtagsSearchView);

                // Get the search manager
                final SearchManager searchManager =
                        (SearchManager) g().getSystemService(Context.SEARCH_SERVICE);

                // Without a SearchManager no listeners are attached, so a typed submit starts no
                // search from this fragment.
                if (searchManager != null) {
                    // Attach the search manager to the search view
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(
                            h().getComponentName()));

                    // Set listeners
                    searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                        @Override
                        public boolean onClose() {
                            // Close the search activity.
                            h().finish();

                            return false;
                        }
                    });

                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            // Reformat the query and reset the search view
                            query = AppUtils.formatHashtags(searchView.getQuery().toString());
                            searchView.setQuery(query, false);

                            // The number of hashtags kept is capped by the
                            // KCMaxNumberOfPostHashtagsSearchable integer.
                            final List<String> hashtags = AppUtils.parseHashtags(
                                    query, i().getInteger(
                                            R.integer.KCMaxNumberOfPostHashtagsSearchable));

                            // An empty parse, or hashtags and circle matching the last search,
                            // leaves the current results as they are.
                            if (!hashtags.isEmpty() && hasSearchChanged(hashtags, circle)) {
                                search(hashtags);
                            }

                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            return false;
                        }
                    });
                }

                // Assigning rows here closes the run-once guard before the first search starts.
                rows = new ArrayList<>();

                // An incoming hashtag is shown formatted but searched as the single raw string
                // from the extras, whereas submitted queries are parsed first.
                if (!TextUtils.isEmpty(hashtag)) {
                    searchView.setQuery(AppUtils.formatHashtags(hashtag), false);
                    searchView.setIconified(false);
                    ViewUtils.hideKeyboard(searchView);
                    searchView.clearFocus();

                    search(Collections.singletonList(hashtag));
                } else {
                    showPlaceholder(String.format(c(R.string._SearchPosts_TableViewPlaceholder),
                            "" + i().getInteger(
                                    R.integer.KCMaxNumberOfPostHashtagsSearchable)),
                            null, false);
                }

                // In user mode the title names the user and the method returns before the
                // drop-down is built, so titleView, dropDownArrow and dropDownWrapper stay null.
                if (AppUtils.isValid(user)) {
                    ((BaseActivity) h()).setToolbarTitle(
                            String.format(c(
                                            R.string._SearchPosts_SearchHashtagsWithUserPageTitle),
                                    AppUtils.getDisplayName(user, null,
                                            R.string._ThisUser_Small)));

                    return;
                }

                // Init toolbar with title and drop down arrow
                final Toolbar toolbar = (Toolbar) h().findViewById(R.id.toolbar);
                final LinearLayout titleLinearLayout =
                        (LinearLayout) h().getLayoutInflater().inflate(
                                R.layout.toolbar_title_view_with_drop_down_arrow,
                                toolbar, false);

                toolbar.addView(titleLinearLayout);

                titleView = (TextView) titleLinearLayout.findViewById(R.id.titleTextView);

                // Set listener for drop down arrow
                titleLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One click handler toggles the drop-down: collapsed expands the circle
                        // list, expanded collapses it through updateDropDown.
                        if (dropDownArrow.isCollapsed) { // Show drop down
                            ViewUtils.hideKeyboard(searchView);
                            searchView.clearFocus();

                            // The drop-down's views, adapter and decoration are looked up and
                            // built on the first expand only.
                            if (circlesRecyclerView == null) {
                                dropDownWrapper = (RelativeLayout) h()
                                        .findViewById(R.id.dropDownWrapper);
                                circlesRecyclerView = (RecyclerView) h()
                                        .findViewById(R.id.recyclerView);

                                final LinearLayoutManager linearLayoutManager =
                                        new LinearLayoutManager(h());
                                circlesAdapter = new CirclesAdapter(
                                        SearchPostsFragment.this,
                                        true,
                                        0,
                                        R.string._Circles_AllInclusiveSearch,
                                        R.string._Circles_AllInclusiveSearchIntro);

                                circlesRecyclerView.setLayoutManager(linearLayoutManager);
                                circlesRecyclerView.setAdapter(circlesAdapter);

                                circlesRecyclerView.a(new SpacingDecoration(
                                        1f, false, true));

                                // Init blue gradient background
                                ViewUtils.setImage(
                                        (ImageView) h().findViewById(R.id.blueGradientTop),
                                        R.drawable.blue_gradient_top);
                                ViewUtils.setImage(
                                        (ImageView) h().findViewById(R.id.blueGradientBottom),
                                        R.drawable.blue_gradient_bottom);
                            }

                            // The circle list is reloaded on every expand, so the height and the
                            // rows match the store at that moment; onCircleSelected indexes into
                            // this same list.
                            circles = CircleStore.getAllCircles();
                            if (circlesAdapter != null) {
                                circlesAdapter.setCircles(circles);
                            }

                            dropDownArrow.dropDownView = dropDownWrapper;
                            dropDownArrow.expand(
                                    DialogUtils.toPixels(getDropDownHeight()));
                        } else {
                            updateDropDown();
                        }
                    }
                });

                // Init drop down arrow
                dropDownArrow = new DropDownArrow(titleLinearLayout);

                // Shows the circle from the extras, or the search-everything title if there is
                // none.
                updateTitle();
            }
        }
        else {
            adapter.c();
        }
    }

    /**
     * Reports a change when the b_2.a check on the two hashtag lists fails, or when the circle
     * part differs: exactly one of circle and previousCircle is null, or both are set with
     * different object ids. The last clause reaches previousCircle only after the clauses before
     * it have ruled out a null previousCircle with a set circle.
     */
    private boolean hasSearchChanged(List<String> hashtags, Circle circle) {
        return !org.apache.commons.collections4.b_2.a(hashtags, previousHashtags) ||

                (circle != null && previousCircle == null) ||
                (circle == null && previousCircle != null) ||
                (circle != null && !circle.getObjectId().equals(previousCircle.getObjectId()));
    }

    private void search(final List<String> hashtags) {
        // The baseline is recorded before the request, so in the callback hasSearchChanged returns
        // false only if no newer search or circle change has happened since. The copy keeps
        // previousHashtags mutable for later clear() calls even when hashtags is a singleton list.
        previousHashtags = new ArrayList<>(hashtags);
        previousCircle = circle;
        // Snapshot of the scope the request is sent with.
        final Circle circle = this.circle;
        final String userId = (user != null) ? user.getObjectId() : null;
        final String circleId = (this.circle != null) ? this.circle.getObjectId() : null;

        // Reset posts
        adapter.setItems(Collections.emptyList());

        showLoading();

        SearchApi.searchPosts(hashtags, userId, circleId).continueWith(
                new Continuation() {
                    @Override
                    public Object then(Task task) throws Exception {
                        if (hasSearchChanged(hashtags, SearchPostsFragment.this.circle)) // Ignore results of an outdated search
                        {
                            return null;
                        }

                        if (!task.isFaulted()) {
                            final List posts = (List) task.getResult();

                            // A non-empty result hides the placeholder and passes the posts to
                            // updatePosts, then to displayPosts.
                            if (!posts.isEmpty()) {
                                // Hide placeholder.
                                hidePlaceholder();

                                updatePosts(posts);

                                // Update UI.
                                displayPosts(posts);
                            } else {
                                // An empty result also drops the kept postItems and rows, so a
                                // later Cancel or prune cannot bring back stale posts.
                                postItems.clear();
                                rows.clear();

                                showPlaceholder(
                                        String.format(
                                                c(R.string._SearchPosts_NoResultMessage),
                                                "" + i().getInteger(
                                                        R.integer.KCMaxNumberOfPostHashtagsSearchable)),
                                        null, false);
                            }

                            // Analytics
                            final String hashtagString = TextUtils.join(" ", hashtags);

                            // The event is chosen by the ids captured when the request was sent:
                            // user first, then circle, otherwise everywhere.
                            if (!TextUtils.isEmpty(userId)) {
                                Analytics.logHashtagSearchByUser(hashtagString);
                            } else if (!TextUtils.isEmpty(circleId)) {
                                Analytics.logHashtagSearchInCircle(hashtagString);
                            } else {
                                Analytics.logHashtagSearchEverywhere(hashtagString);
                            }
                        } else {
                            new ParseErrorFormatter(g(), task.isFaulted());

                            // Retry runs the same hashtags again under the scope current at that
                            // moment; Cancel restores what was shown before the failed search.
                            c.a_2 builder = new c.a_2(g());

                            builder.b(R.string._SearchPosts_RetrySearchTitle);
                            builder.a(R.string._SearchPosts_RetrySearchMenuItem,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            search(hashtags);
                                        }
                                    });
                            builder.b(R.string._Cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Clearing the baseline means the next submit is no
                                            // longer compared with this failed search's hashtags.
                                            previousHashtags.clear();

                                            // postItems still holds the results from before the
                                            // failed search, because search() emptied only the
                                            // adapter.
                                            if (postItems.isEmpty()) {
                                                showPlaceholder(
                                                        String.format(
                                                                c(R.string._SearchPosts_TableViewPlaceholder),
                                                                "" + i().getInteger(
                                                                        R.integer.KCMaxNumberOfPostHashtagsSearchable)),
                                                        null, false);
                                            } else {
                                                adapter.setItems(rows);

                                                hidePlaceholder();
                                            }
                                        }
                                    });

                            builder.b().show();
                        }

                        return null;
                    }
                }, Task.c_3, null);
    }

    // Clear the chosen circle
    private void clearCircle() {
        // No search starts here; the wider scope takes effect from the next search.
        circle = null;

        updateTitle();
        updateDropDown();
    }

    private void updateTitle() {
        // titleView is null until the toolbar title is built, and it stays null in user mode.
        if (titleView == null) {
            return;
        }

        // A chosen circle shows its name in yellow, with "?" when the name is empty; otherwise the
        // search-everything title is shown in white.
        if (circle != null) {
            titleView.setText(
                    String.format(c(R.string._SearchPosts_SearchInCircleTitle),
                            (!TextUtils.isEmpty(circle.getName())) ?
                                    circle.getName() :
                                    "?"));
            titleView.setTextColor(android.support.v4.content.a.b_2.a(
                    i(), R.color.VELVILIO_YELLOW_FFC800));
        } else {
            titleView.setText(R.string._SearchPosts_SearchEverythingTitle);
            titleView.setTextColor(android.support.v4.content.a.b_2.a(
                    i(), R.color.WHITE_COLOR_FFFFFF));
        }
    }

    final void updateDropDown() {
        // dropDownWrapper is set only on the first expand, so before that this does nothing;
        // afterwards each call collapses the arrow and gives focus and the keyboard back to the
        // search view.
        if (dropDownWrapper != null) {
            dropDownArrow.collapse(DialogUtils.toPixels(getDropDownHeight()));

            ViewUtils.showKeyboard(searchView);
            searchView.requestFocus();
        }
    }

    final float getDropDownHeight() {
        // Each circle row plus one extra row takes 68, plus 12 more, and the caller converts the
        // result to pixels. With 3 circles: 4 × 68 + 12 = 284, then clamped between 0 and
        // DropDownArrow.getMaxHeight.
        final float dropDownHeight = (circles.size() + 1) * 68f + 12f;

        return Math.max(0, Math.min(dropDownHeight, DropDownArrow.getMaxHeight(i())));
    }

    @Override
    public void onCircleSelected(int position) {
        // Position -1 clears the scope; any other position indexes circles as loaded at the last
        // expand.
        if (position == -1) {
            clearCircle();

            return;
        }

        // Selecting only changes the scope and closes the drop-down; no search runs until the next
        // submit or hashtag tap, where hasSearchChanged sees the new circle.
        circle = circles.get(position);

        updateTitle();
        updateDropDown();
    }

    @Override
    protected void onItemRemoved(String itemId) {
        // There is nothing to prune before the adapter exists or before the first setup has run.
        if ((adapter == null) || (rows == null)) {
            return;
        }

        updateDropDown();

        // itemId is treated as a circle id: the search falls back to everything when it matches
        // the chosen circle.
        if (!AppUtils.isCircleValid(circle) || itemId.equals(circle.getObjectId())) {
            // Fall back to searching everything if the selected circle
            // is not valid or is the removed one
            clearCircle();
        }

        // The user's circle ids minus the removed one, that is, the circles a post can still be
        // reached through.
        final List<String> myCircleIds =
                new ArrayList<>(CurrentUser.getInstance().getCircleIds());
        myCircleIds.remove(itemId);

        // Remove all posts that are only in the removed circle
        boolean removeSearchResult = false;

        // Iterating over a copy lets postItems be changed inside the loop.
        final Iterator itemIterator =
                (new ArrayList<>(postItems)).iterator();

        while (itemIterator.hasNext()) {
            final PostItem postItem = (PostItem) itemIterator.next();
            final Post post = postItem.post;

            // Invalid posts are always dropped. Valid ones are dropped only when they are in the
            // removed circle and in none of the remaining ones: a post in circles A and B survives
            // the removal of A while the user still has B.
            boolean shouldRemove = true;

            if (AppUtils.isValid(post)) {
                shouldRemove = false;

                if (post.isInCircles() &&
                        post.getCircleIds().contains(itemId)) {
                    shouldRemove = true;

                    for (Circle circle : post.getCircles()) {
                        if (myCircleIds.contains(circle.getObjectId())) {
                            shouldRemove = false;

                            break;
                        }
                    }
                }
            }

            if (shouldRemove) {
                postItems.remove(postItem);

                removeSearchResult = true;
            }
        }

        // Rows are rebuilt and the baseline cleared only if something was dropped, so the same
        // query can then be run again against the pruned state.
        if (removeSearchResult) {
            rows = buildRows();

            adapter.setItems(rows);

            previousHashtags.clear();
        }
    }

    @Override
    public void onItemClick(Object item, int type) {
        // Only hashtag items given as a map carrying a hashtag key start a search.
        if (type == RecyclerItemListener.ItemType.HASHTAG && item instanceof HashMap<?, ?>) {
            // Hashtag is clicked

            final HashMap<String, String> mapObject = (HashMap<String, String>) item;

            final String query = mapObject.get("hashtag");

            // Unlike a submit, the tapped text goes into the box unformatted, and the search uses
            // the current circle scope.
            searchView.setQuery(query, false);

            List<String> hashtags = AppUtils.parseHashtags(
                    query,
                    i().getInteger(R.integer.KCMaxNumberOfPostHashtagsSearchable));

            if (!hashtags.isEmpty() && hasSearchChanged(hashtags, this.circle)) {
                search(hashtags);
            }
        }

    }
}
