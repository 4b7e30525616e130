/*
 * Lets the user choose which circles a new post goes to, with a list of the user's circles grouped
 * by language and a horizontal strip of the chosen ones above it. onCreate reads the launch
 * extras, wires the search box, seeds the selection from "circleIds", builds the list with
 * buildCircleList and registers a local broadcast receiver that drops selected circles the user
 * can no longer post to or has left. Selection state is held in selectedCircleIds, selectedCircles
 * and language; the add, remove and clear helpers change them together and then push them to both
 * adapters and the toolbar title. The toolbar button either returns the chosen IDs as a result or
 * opens CreatePostsActivity with them, depending on fromCreatePosts.
 */
package me.velvilio.velvilio.ui.create_posts;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.analytics.Analytics;
import me.velvilio.velvilio.common.utils.ActivityNavigator;
import me.velvilio.velvilio.common.utils.CircleUtils;
import me.velvilio.velvilio.common.utils.DialogUtils;
import me.velvilio.velvilio.common.utils.NotificationUtils;
import me.velvilio.velvilio.common.utils.StringUtils;
import me.velvilio.velvilio.common.utils.ViewUtils;
import app.language.Language;
import me.velvilio.velvilio.data.model.Circle;
import me.velvilio.velvilio.data.store.CircleStore;
import me.velvilio.velvilio.data.store.CurrentUser;
import app.ui.base.BaseActivity;
import app.news.list.NewsItemDecoration;
import me.velvilio.velvilio.ui.general.recycler_view.ItemSelectionListener;
import me.velvilio.velvilio.ui.general.recycler_view.ListItem;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerItemListener;
import me.velvilio.velvilio.ui.general.views.KCSearchView;

public class SelectPostCirclesActivity extends BaseActivity implements ItemSelectionListener, RecyclerItemListener {

    /**
     * Holds the selected Circle objects in step with selectedCircleIds; every helper that adds or
     * removes a circle changes both lists.
     */
    final List<Circle> selectedCircles = new ArrayList<>();
    /**
     * Reloaded from the circle store on each buildCircleList call; the search filter reads from
     * it.
     */
    List<Circle> allCircles = new ArrayList<>();
    List<String> selectedCircleIds = new ArrayList<>();
    /**
     * Rows shown while no query is entered: buildCircleList puts a friends-only row at index 0 and
     * the current user's row at index 1, then the circle rows, and onItemSelected indexes this
     * list by tapped position.
     */
    List<ListItem> circleItems = new ArrayList<>();
    /**
     * Rows shown while a query is active; onItemSelected reads from this list instead of
     * circleItems when searchQuery is not empty.
     */
    List<ListItem> searchResultItems = new ArrayList<>();

    CircleListAdapter circlesAdapter;
    SelectedCirclesAdapter selectedCirclesAdapter;

    private BroadcastReceiver receiver;
    KCSearchView searchView;
    /**
     * Normalized, trimmed query text; null or empty means the full list is shown and decides which
     * list a tapped position refers to.
     */
    String searchQuery;
    private MenuItem doneMenuItem;

    /**
     * Language shared by the selected circles, taken from the first selected circle that has one
     * and reset to null once nothing is selected; it is mirrored into
     * circlesAdapter.selectedLanguage.
     */
    String language;
    @BindView(R.id.selectedCirclesRecyclerView) RecyclerView mSelectedCirclesRecyclerView;
    /**
     * When true the chosen IDs are returned to the caller as a result; otherwise
     * CreatePostsActivity is started with them.
     */
    private boolean fromCreatePosts;
    /**
     * When true, any change to the selection first asks for a scope-change confirmation, and
     * confirming sets it to false so later changes go through without asking.
     */
    private boolean hasIncludedOrInvitedUsers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Extras are required; without them the activity finishes before any view or receiver is
        // set up.
        if (extras == null) {
            finish();
            return;
        }
        fromCreatePosts = extras.getBoolean("fromCreatePosts", false);
        hasIncludedOrInvitedUsers = extras.getBoolean("hasIncludedOrInvitedUsers", false);

        setContentView(R.layout.activity_select_post_circles);
        ButterKnife.bind(this);

        // Going back posts a cancel notification before finishing, so the post flow is abandoned
        // rather than just this screen.
        setNavigationClickListener(view -> {
            ViewUtils.hideKeyboard(rootView);
            NotificationUtils.postNotification(R.string.KCCurrentUserDidCancelNewPostNotification);
            finish();
        });
        setToolbarTitle(R.string._CreatePosts_SelectPostCirclesPageTitle);

        searchView = (KCSearchView) findViewById(R.id.searchView);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Search is wired only when the SearchManager is available; otherwise searchQuery stays
        // null and the full list is always shown.
        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Close soft keyboard
                    searchView.hideKeyboard();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // The query is read from the view, normalized and trimmed, so a query of only
                    // spaces counts as empty and restores the full list.
                    searchQuery = StringUtils.normalize(searchView.getQuery().toString()).trim();

                    if (TextUtils.isEmpty(searchQuery)) {
                        circlesAdapter.setItems(circleItems, selectedCircleIds);
                    } else {
                        // Match the query against the name and description of circles the user belongs to
                        List<ListItem> results = new ArrayList<>();
                        // Matching is a case-insensitive substring test on name or description,
                        // e.g. the query "Run" matches a circle named "Trail Runners".
                        String lowerCaseQuery = searchQuery.toLowerCase();
                        for (Circle circle : allCircles) {
                            // Only circles the user is a member of can match, and the friends-only
                            // and current-user rows never appear in results, so position 1 has no
                            // special meaning while searching.
                            if (CircleUtils.isMember(circle)) {
                                String name = !TextUtils.isEmpty(circle.getName()) ? circle.getName().toLowerCase() : "";
                                String description = !TextUtils.isEmpty(circle.getDescription()) ? circle.getDescription().toLowerCase() : "";
                                if (!name.contains(lowerCaseQuery) && !description.contains(lowerCaseQuery)) {
                                    continue;
                                }
                                // Result rows are built with type 3, unlike the types 0 and 2
                                // buildCircleList uses for its two leading rows.
                                results.add(new ListItem(circle, 3));
                            }
                        }
                        // Kept in the field so a tap on a result can be mapped back to its circle.
                        searchResultItems = results;
                        circlesAdapter.setItems(searchResultItems, selectedCircleIds);
                    }
                    return true;
                }
            });
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.circlesRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before the initial selection below, which writes selectedLanguage
        // into it.
        circlesAdapter = new CircleListAdapter(this);

        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0F, false, true));
        recyclerView.setAdapter(circlesAdapter);

        mSelectedCirclesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedCirclesAdapter = new SelectedCirclesAdapter(this);

        mSelectedCirclesRecyclerView.addItemDecoration(new NewsItemDecoration.HorizontalSpacingDecoration(16.0F));
        mSelectedCirclesRecyclerView.setAdapter(selectedCirclesAdapter);

        // Initial IDs replace the selection list object; each ID is resolved to a Circle, and the
        // first resolved circle with a language sets the selection language.
        ArrayList<String> initialSelectedCircleIds = extras.getStringArrayList("circleIds");
        if (!CollectionUtils.isEmpty(initialSelectedCircleIds)) {
            selectedCircleIds = initialSelectedCircleIds;
            for (String circleId : selectedCircleIds) {
                Circle circle = CircleUtils.getCircle(circleId);
                selectedCircles.add(circle);

                if (TextUtils.isEmpty(language) && !TextUtils.isEmpty(circle.getLanguage())) {
                    language = circle.getLanguage();
                    circlesAdapter.selectedLanguage = language;
                }
            }
            if (!selectedCircles.isEmpty()) {
                mSelectedCirclesRecyclerView.setVisibility(View.VISIBLE);
                selectedCirclesAdapter.setCircles(selectedCircles);
            }
        }

        // Built after the initial selection so the adapter receives the preselected IDs.
        buildCircleList();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.KCOneCircleDidUpdateNotification));
        intentFilter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));
        if (null == receiver) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (null == action) return;

                    // A circle update only matters for a selected circle: it is dropped when the
                    // user can no longer post there, or when it now allows only single-circle
                    // posting (mode 1) while another circle is also selected. E.g. with A and B
                    // selected and B switching to mode 1, the count is 2, so B is removed and A
                    // stays; a lone selected circle switching to mode 1 stays.
                    if (action.equals(context.getString(R.string.KCOneCircleDidUpdateNotification))) {
                        final String circleId = intent.getStringExtra("circleId");

                        int selectedItemCount = selectedCircleIds.size();
                        if (selectedItemCount > 0 && selectedCircleIds.contains(circleId)) {
                            Circle circle = CircleUtils.getCircle(circleId);

                            // Change in circle settings
                            if (!CircleUtils.canPost(circle) || selectedItemCount > 1 && circle.getMultiCirclePostingMode() == 1) {
                                selectedCircleIds.remove(circleId);
                                selectedCircles.remove(circle);
                                if (selectedCircles.isEmpty()) {
                                    language = null;
                                    circlesAdapter.selectedLanguage = null;
                                    mSelectedCirclesRecyclerView.setVisibility(View.GONE);
                                } else {
                                    selectedCirclesAdapter.setCircles(selectedCircles);
                                }
                                updateDoneTitle();
                                // The list is rebuilt here rather than only updating selected IDs,
                                // so the updated circle's row reflects its new settings.
                                buildCircleList();

                                DialogUtils.showAlert(SelectPostCirclesActivity.this, R.string._CreatePosts_CannotCreatePostsInCircleAlertMessage);
                            }
                        }
                    } else if (action.equals(getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
                        String circleId = intent.getStringExtra("circleId");

                        // Iterates over a copy because matches are removed inside the loop; it
                        // removes the first selected circle that the user is no longer a member of
                        // or whose ID matches, then stops, so one broadcast removes at most one
                        // circle and shows one alert.
                        for (Circle circle : new ArrayList<>(selectedCircles)) {
                            if (!CircleUtils.isMember(circle) || circleId.equals(circle.getObjectId())) {
                                selectedCircleIds.remove(circle.getObjectId());
                                selectedCircles.remove(circle);
                                if (selectedCircles.isEmpty()) {
                                    language = null;
                                    circlesAdapter.selectedLanguage = null;
                                    mSelectedCirclesRecyclerView.setVisibility(View.GONE);
                                } else {
                                    selectedCirclesAdapter.setCircles(selectedCircles);
                                }
                                updateDoneTitle();

                                DialogUtils.showAlert(SelectPostCirclesActivity.this, R.string._CreatePosts_LeftOneCircleAlertTitle, R.string._CreatePosts_LeftOneCircleAlertMessage);
                                break;
                            }
                        }
                        // The full list is rebuilt only when some listed circle is affected by
                        // leaving.
                        for (Circle circle : allCircles) {
                            if (!CircleUtils.isMember(circle) || circleId.equals(circle.getObjectId())) {
                                buildCircleList();
                                break;
                            }
                        }
                    }
                }
            };
        }
        // Registered for the two actions above and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        Analytics.trackSelectPostCircles();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onItemSelected(int position) {
        if (TextUtils.isEmpty(searchQuery) && position == 1) {
            // Position 1 holds the current user's item; selecting it clears all selected circles
            if (selectedCircleIds.isEmpty()) return;

            // Clearing while included or invited users exist needs confirmation; the selection is
            // left as is if the dialog is not confirmed.
            if (hasIncludedOrInvitedUsers) {
                DialogUtils.showConfirmation(this, R.string._CreatePosts_SelectPostCirclesScopeChange, R.string._CreatePosts_SelectPostCirclesProceed,
                        (dialog, which) -> {
                            hasIncludedOrInvitedUsers = false;
                            clearSelection();
                });
            } else {
                clearSelection();
            }
            return;
        }
        // Maps the tapped position to its circle in whichever list is currently shown.
        final Circle circle = (Circle) (TextUtils.isEmpty(searchQuery) ? circleItems.get(position).data : searchResultItems.get(position).data);
        if (!selectedCircleIds.contains(circle.getObjectId())) {
            // Circles without a language, or in a language other than that of the current
            // selection, are ignored silently.
            if (TextUtils.isEmpty(circle.getLanguage())) return;

            if (!TextUtils.isEmpty(language) && !circle.getLanguage().equals(language)) {
                return;
            }

            // Two single-circle conflicts: the one selected circle allows only single-circle
            // posting, or the tapped circle does while others are selected; either way, after
            // confirmation the tapped circle replaces the whole selection.
            if (selectedCircles.size() == 1 && selectedCircles.get(0).getMultiCirclePostingMode() == 1) {
                DialogUtils.showConfirmation(this, R.string._CreatePosts_SelectPostCirclesPreviousCircleProhibitsMultiCircle,
                        R.string._CreatePosts_SelectPostCirclesProceed,
                    (dialog, which) -> addCircleWithScopeCheck(circle, true));
            } else if (!selectedCircleIds.isEmpty() && circle.getMultiCirclePostingMode() == 1) {
                DialogUtils.showConfirmation(this, R.string._CreatePosts_SelectPostCirclesCurrentCircleProhibitsMultiCircle,
                        R.string._CreatePosts_SelectPostCirclesProceed,
                    (dialog, which) -> addCircleWithScopeCheck(circle, true));
            } else {
                // With no conflict, the maximum count from resources is enforced; at the limit a
                // message with that maximum formatted in is shown instead.
                if (selectedCircleIds.size() < getResources().getInteger(R.integer.KCMaxPostCirclesSelectable)) {
                    addCircleWithScopeCheck(circle, false);
                } else {
                    DialogUtils.showMessage(String.format(
                        getString(R.string._CreatePosts_SelectPostCirclesMaxSelectable),
                        getResources().getInteger(R.integer.KCMaxPostCirclesSelectable)
                    ));
                }
            }
        } else {
            // Tapping an already selected circle deselects it.
            removeCircleWithScopeCheck(circle);
        }
    }

    @Override
    public void onItemAction(Object item, int actionCode) {
        // REMOVE comes from a circle in the selected strip and goes through the same scope check
        // as deselecting in the list.
        if (actionCode == RecyclerItemListener.Action.REMOVE) {
            final Circle circle = (Circle) item;
            removeCircleWithScopeCheck(circle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        doneMenuItem = menu.findItem(R.id.menuItemRight);
        // The title depends on the current selection, so it is set as soon as the menu item
        // exists.
        updateDoneTitle();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menuItemRight) {
            return super.onOptionsItemSelected(item);
        }

        if (fromCreatePosts) {
            Intent data = new Intent();

            // Copies are passed so the returned list is independent of later changes to the field;
            // the "circleIds" key matches the one read in onCreate.
            data.putStringArrayListExtra("circleIds", new ArrayList<>(selectedCircleIds));
            setResult(RESULT_OK, data);
        } else {
            Analytics.trackPostCirclesSelected(selectedCircleIds.size());
            ActivityNavigator.start(this, CreatePostsActivity.class, "circleIds", new ArrayList<String>(selectedCircleIds));
        }
        // Both paths close this screen.
        finish();
        return true;
    }

    final void buildCircleList() {
        allCircles = CircleStore.getCircles(VelvilioApp.getInstance().circleCache);
        List<Circle> groups = allCircles;

        // Arrange them by language
        TreeMap<String, List<Circle>> groupsAlphabetized = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });
        Map<String, Map<String, String>> languageCodeNameMappings = Language.getLanguageNameMappings();
        String myLanguageCode = CurrentUser.getCurrentUser().getLanguage();
        String myLanguageCodeLabel = null;
        List<String> otherLanguageCodeLabels = new ArrayList<>();
        for (Circle group : groups) {
            // Circles without a language are grouped as "en".
            String languageCode = !TextUtils.isEmpty(group.getLanguage()) ? group.getLanguage() : "en";
            // Without a name mapping table the language is null and the circle is left out of the
            // list entirely.
            Language language = languageCodeNameMappings != null ? new Language(languageCode, languageCodeNameMappings.get(languageCode)) : null;
            // The user's own language label is kept apart so its group can be placed before the
            // others.
            if (!TextUtils.isEmpty(myLanguageCode) && languageCode.equals(myLanguageCode)) {
                myLanguageCodeLabel = languageCodeNameMappings != null ? new Language(myLanguageCode, languageCodeNameMappings.get(myLanguageCode)).label : null;
            } else if (language != null && !otherLanguageCodeLabels.contains(language.label)) {
                otherLanguageCodeLabels.add(language.label);
            }

            if (null != language) {
                if (!groupsAlphabetized.containsKey(language.label)) groupsAlphabetized.put(language.label, new ArrayList<>());
                groupsAlphabetized.get(language.label).add(group);
            }
        }

        // Sort circles with the same language by name
        for (Map.Entry<String, List<Circle>> entry : groupsAlphabetized.entrySet()) {
            List<Circle> lang2Groups = entry.getValue();
            if (lang2Groups.size() > 1) {
                Collections.sort(lang2Groups, new Comparator<Circle>() {
                    @Override
                    public int compare(Circle group1, Circle group2) {
                        return group1.getName().compareToIgnoreCase(group2.getName());
                    }
                });
            }
        }

        List<ListItem> sortedItems = new ArrayList<>();
        // First add my preferred language
        if (!TextUtils.isEmpty(myLanguageCodeLabel)) {
            sortedItems.addAll(CircleGrouper.buildItems(groupsAlphabetized, myLanguageCodeLabel, true));
            sortedItems.addAll(CircleGrouper.buildItems(groupsAlphabetized, myLanguageCodeLabel, false));
        } else {
            sortedItems.addAll(CircleGrouper.buildItems(groupsAlphabetized, null, false));
        }
        circleItems = sortedItems;

        // The two fixed rows go in front, shifting every circle row down by two; index 1 is the
        // row onItemSelected treats as clearing the selection.
        circleItems.add(0, new ListItem(getString(R.string._Circles_FriendsOnly), 0));
        circleItems.add(1, new ListItem(CurrentUser.getCurrentUser(), 2));
        circlesAdapter.setItems(circleItems, selectedCircleIds);
    }

    void updateDoneTitle() {
        int selectedCount = selectedCircleIds.size();
        // The count is hidden when nothing is selected or when the single selected circle allows
        // only single-circle posting; otherwise, with 2 selected and a maximum of 5, the title
        // reads "OK (2/5)".
        if (0 == selectedCount || 1 == selectedCount && 1 == selectedCircles.get(0).getMultiCirclePostingMode()) {
            doneMenuItem.setTitle(R.string._OK);
        } else {
            doneMenuItem.setTitle(getString(R.string._OK) + " (" + selectedCount + "/" + getResources().getInteger(R.integer.KCMaxPostCirclesSelectable) + ")");
        }
    }

    private void addCircleWithScopeCheck(final Circle circle, final boolean clearOtherSelectedCirclesIfAny) {
        // Cancelling the confirmation leaves the selection unchanged; confirming clears the flag
        // and adds the circle.
        if (hasIncludedOrInvitedUsers) {
            DialogUtils.showConfirmation(this, R.string._CreatePosts_SelectPostCirclesScopeChange, R.string._CreatePosts_SelectPostCirclesProceed,
                (dialog, which) -> {
                    hasIncludedOrInvitedUsers = false;
                    addCircle(circle, clearOtherSelectedCirclesIfAny);
            });
        } else {
            addCircle(circle, clearOtherSelectedCirclesIfAny);
        }
    }

    private void addCircle(final Circle circle, final boolean clearOtherSelectedCirclesIfAny) {
        // Set when the new circle conflicts with single-circle posting, so it becomes the only
        // selection.
        if (clearOtherSelectedCirclesIfAny) {
            selectedCircleIds.clear();
            selectedCircles.clear();
        }
        selectedCircleIds.add(circle.getObjectId());
        selectedCircles.add(circle);
        // Language is only set when empty; callers have already rejected circles in a different
        // language.
        if (TextUtils.isEmpty(language)) {
            language = circle.getLanguage();
            circlesAdapter.selectedLanguage = language;
        }
        // The strip is hidden whenever the selection empties, so it is shown again on the first
        // addition.
        if (mSelectedCirclesRecyclerView.getVisibility() == View.GONE) {
            mSelectedCirclesRecyclerView.setVisibility(View.VISIBLE);
        }
        selectedCirclesAdapter.setCircles(selectedCircles);
        updateDoneTitle();
        circlesAdapter.setSelectedCircleIds(selectedCircleIds);
    }

    private void removeCircleWithScopeCheck(final Circle circle) {
        if (hasIncludedOrInvitedUsers) {
            DialogUtils.showConfirmation(this, R.string._CreatePosts_SelectPostCirclesScopeChange, R.string._CreatePosts_SelectPostCirclesProceed,
                (dialog, which) -> {
                    hasIncludedOrInvitedUsers = false;
                    removeCircle(circle);
                });
        } else {
            removeCircle(circle);
        }
    }

    private void removeCircle(final Circle circle) {
        // Removes by ID and by object to keep both selection lists in step.
        selectedCircleIds.remove(circle.getObjectId());
        selectedCircles.remove(circle);
        // An empty selection resets the language filter and hides the strip instead of updating
        // its adapter.
        if (selectedCircles.isEmpty()) {
            language = null;
            circlesAdapter.selectedLanguage = null;
            mSelectedCirclesRecyclerView.setVisibility(View.GONE);
        } else {
            selectedCirclesAdapter.setCircles(selectedCircles);
        }
        updateDoneTitle();
        circlesAdapter.setSelectedCircleIds(selectedCircleIds);
    }

    private void clearSelection() {
        // Same end state as removing each selected circle, in one step.
        selectedCircleIds.clear();
        selectedCircles.clear();
        language = null;
        circlesAdapter.selectedLanguage = null;
        mSelectedCirclesRecyclerView.setVisibility(View.GONE);
        updateDoneTitle();
        circlesAdapter.setSelectedCircleIds(selectedCircleIds);
    }
}
