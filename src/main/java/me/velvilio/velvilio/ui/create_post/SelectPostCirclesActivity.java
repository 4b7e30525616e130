/*
 * Lets the user pick circles to post into, up to a maximum set in a resource and all in one
 * language, then returns their ids to the caller. onCreate reads flags and preselected ids from
 * the intent, rebuilds the matching Circle objects and calls loadCircles, which groups every
 * visible circle by language for the list adapter. Taps arrive in onPositionSelected, which
 * applies the language, multi-select and maximum rules and goes through selectCircle or
 * deselectCircle to addCircle or removeCircle. Those keep selectedCircleIds and selectedCircles in
 * step and refresh both adapters and the done title; broadcast events reach removeCircleById.
 */
package me.velvilio.velvilio.ui.create_post;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.language.Language;
import app.model2.Circle;
import app.data.realm.CachedUser;
import app.ui.base.BaseActivity;
import app.news.list.ItemRef;
import app.news.list.NewsActionListener;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.posts.create.SelectPostCirclesQueryListener;
import app.posts.create.SelectPostCirclesReceiver;
import app.posts.create.SelectableCirclesAdapter;
import app.posts.create.SelectedCirclesAdapter;
import app.helpers.AppUtils;
import app.realm.migration.ViewUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.KCSearchView;

public class SelectPostCirclesActivity extends BaseActivity.ToolbarActivity implements PositionCallback, NewsActionListener {

  public RecyclerView mSelectedCirclesRecyclerView;
  /**
   * Circle objects kept in the same order as selectedCircleIds; the rules in onPositionSelected
   * and updateDoneTitle read element 0 when exactly one circle is selected.
   */
  public final List<Circle> selectedCircles = new ArrayList<>();
  public KCSearchView searchView;
  /**
   * Language code (a circle's icon value) of the selection, mirrored into
   * circlesAdapter.filterText; null whenever the selection is empty, so the next selected circle
   * sets it.
   */
  public String currentLanguage;
  public MenuItem doneMenuItem;
  public boolean hasIncludedUsers = false;
  public boolean hasInvitedUsers = false;
  /**
   * When false, loadCircles puts a friends-only header at index 0 and the current user at index 1,
   * and onPositionSelected treats position 1 as a request to clear the selection.
   */
  public boolean showCirclesOnly = true;
  public boolean postAfterSelection = false;
  /**
   * When non-empty, positions passed to onPositionSelected index filteredItems instead of
   * displayedItems.
   */
  public String searchQuery;
  public List<Circle> allCircles = new ArrayList<>();
  /**
   * May be replaced in onCreate by the list from the intent; addCircle, removeCircle and
   * clearSelection hand this same list to circlesAdapter.selectedIds.
   */
  public List<String> selectedCircleIds = new ArrayList<>();
  public SelectableCirclesAdapter circlesAdapter;
  public SelectedCirclesAdapter selectedCirclesAdapter;
  public List<ItemRef> displayedItems = new ArrayList<>();
  public List<ItemRef> filteredItems = new ArrayList<>();
  public BroadcastReceiver circleReceiver;

  /**
   * Drops from the selection the first circle that matches circleId or in which the user is no
   * longer active, then reloads the whole list if any visible circle passes the same test.
   */
  public final void removeCircleById(String circleId) {
    // Check if user has left the circle
    List<Circle> activeCircles = new ArrayList<>(selectedCircles);
    // The loop walks a copy, so selectedCircles.remove can run inside it without a
    // ConcurrentModificationException.
    for (Circle circle : activeCircles) {
      if (!AppUtils.isUserActive(circle) || circleId.equals(circle.getObjectId())) {
        selectedCircleIds.remove(circle.getObjectId());
        selectedCircles.remove(circle);
        // An empty selection lifts the language lock and hides the strip, the same reset that
        // removeCircle performs.
        if (selectedCircles.isEmpty()) {
          currentLanguage = null;
          circlesAdapter.filterText = null;
          mSelectedCirclesRecyclerView.setVisibility(View.GONE);
        } else {
          selectedCirclesAdapter.setCircles(selectedCircles);
        }
        // Refresh done button
        updateDoneTitle();
        // Only one circle left and it's been deleted or left?
        AppUtils.showTwoPartAlert(
            SelectPostCirclesActivity.this,
            R.string._CreatePost_LeftOneCircleAlertTitle,
            R.string._CreatePost_LeftOneCircleAlertMessage
        );
        // The break means each call removes at most one selected circle and shows one alert.
        break;
      }
    }

    // Reload all circles
    for (Circle circle : allCircles) {
      // The first visible circle that passes the test triggers a single reload, which rebuilds
      // allCircles from the realm and resets the adapter data.
      if (!AppUtils.isUserActive(circle) || circleId.equals(circle.getObjectId())) {
        loadCircles();
        break;
      }
    }
  }

  /**
   * Groups visible circles by language display name in a TreeMap, which sorts the groups
   * alphabetically, and sorts each group with AppUtils.compareCircles. It then flattens the groups
   * through buildGroupedItems. Example: with user code "fr" and circles whose icons are "fr", "en"
   * and "", the empty icon counts as "en", primaryLanguage becomes the French display name, and
   * two groups are built.
   */
  public final void loadCircles() {
    allCircles = app.data.realm.Circle.getVisibleCircles(VelvilioApp.instance.getRealm());

    // Group the circles by the display name of their language
    TreeMap<String, List<Circle>> circlesByLanguage = new TreeMap<>(String::compareTo);
    // The table is keyed by language code, and each value is the data passed into the Language
    // constructor.
    Map<String, Map<String, String>> languageTable = Language.loadLanguageData();
    // Use the default language list if loading from the file fails, as Language's own readers do
    if (languageTable.isEmpty()) languageTable = Language.defaultLanguages();
    String userLanguageCode = CachedUser.getCurrentUser().getDefaultLanguageFilterCode();
    List<String> otherLanguageNames = new ArrayList<>();
    String primaryLanguage = null;
    for (Circle circle : allCircles) {
      String languageCode;
      // A circle with no icon is grouped under "en" here, but onPositionSelected still refuses to
      // select it because its icon is empty.
      if (!TextUtils.isEmpty(circle.getIcon())) {
        languageCode = circle.getIcon();
      } else {
        languageCode = "en";
      }
      Language language;
      if (languageTable != null) {
        language = new Language(languageCode, languageTable.get(languageCode));
      } else {
        language = null;
      }
      // A circle in the user's default filter language sets primaryLanguage; it is not added to
      // otherLanguageNames.
      if (!TextUtils.isEmpty(userLanguageCode) && languageCode.equals(userLanguageCode)) {
        if (languageTable != null) {
          primaryLanguage = new Language(userLanguageCode, languageTable.get(userLanguageCode)).displayName;
        } else {
          primaryLanguage = null;
        }
      } else if (language != null && !otherLanguageNames.contains(language.displayName)) {
        otherLanguageNames.add(language.displayName);
      }
      if (language != null) {
        if (!circlesByLanguage.containsKey(language.displayName)) {
          circlesByLanguage.put(language.displayName, new ArrayList<>());
        }
        circlesByLanguage.get(language.displayName).add(circle);
      }
    }
    for (Map.Entry<String, List<Circle>> entry : circlesByLanguage.entrySet()) {
      List<Circle> languageCircles = entry.getValue();
      // Only groups with more than one circle need sorting.
      if (languageCircles.size() > 1) {
        Collections.sort(languageCircles, AppUtils::compareCircles);
      }
    }

    // Generate displayed items from all available circles
    List<ItemRef> groupedItems = new ArrayList<>();
    // With a primary language, the items from the call with true come first, followed by the call
    // with false; otherwise a single call with null builds the list.
    if (!TextUtils.isEmpty(primaryLanguage)) {
      groupedItems.addAll(AppUtils.buildGroupedItems(circlesByLanguage, primaryLanguage, true));
      groupedItems.addAll(AppUtils.buildGroupedItems(circlesByLanguage, primaryLanguage, false));
    } else {
      groupedItems.addAll(AppUtils.buildGroupedItems(circlesByLanguage, null, false));
    }
    // displayedItems is the same list object as groupedItems, so the inserts below shift every
    // circle down by two positions, and onPositionSelected relies on that layout.
    displayedItems = groupedItems;
    if (!showCirclesOnly) {
      displayedItems.add(0, new ItemRef(getString(R.string._Circles_FriendsOnly), 0));
      displayedItems.add(1, new ItemRef(CachedUser.getCurrentUser(), 2));
    }
    // Update adapter's items
    circlesAdapter.setData(displayedItems, selectedCircleIds);
  }

  /**
   * Empties both selection lists, lifts the language lock, hides the strip, then refreshes the
   * title and hands the adapter the current id list before redrawing.
   */
  public final void clearSelection() {
    selectedCircleIds.clear();
    selectedCircles.clear();
    currentLanguage = null;
    circlesAdapter.filterText = null;
    mSelectedCirclesRecyclerView.setVisibility(View.GONE);

    updateDoneTitle();

    circlesAdapter.selectedIds = selectedCircleIds;
    circlesAdapter.refreshData();
  }

  /**
   * Shows a plain title ("Post" when postAfterSelection, else OK) when nothing is selected, or
   * when the only selected circle has one user or zero posts. Otherwise it shows a count: two
   * selected with a maximum of 5 gives "OK (2/5)". Needs doneMenuItem, which exists only after
   * onCreateOptionsMenu.
   */
  public final void updateDoneTitle() {
    int selectedCount = selectedCircleIds.size();
    if (selectedCount == 0 ||
        (selectedCount == 1 && (selectedCircles.get(0).getUserCount() == 1 || selectedCircles.get(0).getPostCount() == 0))) {
      doneMenuItem.setTitle(postAfterSelection ? R.string._CreatePost_Post : R.string._OK);
    } else {
      doneMenuItem.setTitle(getString(R.string._OK) + " (" + selectedCount + "/" + getResources().getInteger(R.integer.KCMaxPostCirclesSelectable) + ")");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();

    // Missing extras default to false, except showCirclesOnly, which defaults to true.
    hasIncludedUsers = intent.getBooleanExtra("hasIncludedUsers", false);
    hasInvitedUsers = intent.getBooleanExtra("hasInvitedUsers", false);
    showCirclesOnly = intent.getBooleanExtra("showCirclesOnly", true);
    postAfterSelection = intent.getBooleanExtra("postAfterSelection", false);

    ArrayList<String> preselectedCircleIds = intent.getStringArrayListExtra("circleIds");
    // A null or empty list keeps the field's own empty list; otherwise the intent's list object
    // becomes the selection list.
    if (!CollectionUtils.isEmpty(preselectedCircleIds)) {
      selectedCircleIds = preselectedCircleIds;
    }

    setContentView(R.layout.activity_create_post_select_post_circles);

    // Fills mSelectedCirclesRecyclerView through the generated binding; it must run after
    // setContentView and before that view is configured below.
    ButterKnife.bind(this);

    // Setup top toolbar
    initToolbarWithListener(view -> {
      // When user clicks on back button
      ViewUtils.hideKeyboard(toolbar);
      finish();
    });
    setTitleRes(R.string._CreatePost_SelectPostCirclesPageTitle);

    // Get the searchView and setup the searchable
    searchView = findViewById(R.id.searchView);
    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    // Without the search service, the view gets neither searchable info nor the query listener.
    if (searchManager != null) {
      searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

      // Use a custom query listener
      searchView.setOnQueryTextListener(new SelectPostCirclesQueryListener(this));
    }

    // Setup circles recycler view
    RecyclerView circlesRecyclerView = findViewById(R.id.circlesRecyclerView);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    ((RecyclerView) circlesRecyclerView).setLayoutManager(linearLayoutManager);
    // The adapter must exist before the preselection loop writes filterText and before loadCircles
    // calls setData.
    circlesAdapter = new SelectableCirclesAdapter(this);
    circlesRecyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.f, false, true));
    circlesRecyclerView.setAdapter(circlesAdapter);

    // Setup selected circles recycler view
    RecyclerView.LayoutManager selectedLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    mSelectedCirclesRecyclerView.setLayoutManager(selectedLinearLayoutManager);
    selectedCirclesAdapter = new SelectedCirclesAdapter(this);
    mSelectedCirclesRecyclerView.addItemDecoration(new NewsItemDecoration.HorizontalSpacingDecoration(14.f));
    mSelectedCirclesRecyclerView.setAdapter(selectedCirclesAdapter);
    // We may have preselected circles
    if (!selectedCircleIds.isEmpty()) {
      for (String circleId : selectedCircleIds) {
        // The first preselected circle with a non-empty icon fixes currentLanguage for the rest of
        // the selection.
        Circle circle = AppUtils.loadCircleById(circleId, null);
        selectedCircles.add(circle);

        // Keep track of the initial language
        if (TextUtils.isEmpty(currentLanguage) && !TextUtils.isEmpty(circle.getIcon())) {
          currentLanguage = circle.getIcon();
          // Restrict the selectable circles to this language
          circlesAdapter.filterText = currentLanguage;
        }
      }
      // The strip starts visible only when preselected circles were rebuilt.
      if (!selectedCircles.isEmpty()) {
        mSelectedCirclesRecyclerView.setVisibility(View.VISIBLE);
        selectedCirclesAdapter.setCircles(selectedCircles);
      }
    }

    // Load all circles
    loadCircles();

    // React to circle & group related events
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(getString(R.string.KCOneCircleDidUpdateNotification));
    intentFilter.addAction(getString(R.string.KCCurrentUserDidLeaveCircleNotification));
    // An existing receiver instance is reused rather than replaced.
    if (circleReceiver == null) {
      circleReceiver = new SelectPostCirclesReceiver(this);
    }
    // Registered for the circle-update and left-circle actions; onDestroy unregisters the same
    // instance.
    LocalBroadcastManager.getInstance(this).registerReceiver(circleReceiver, intentFilter);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
    // doneMenuItem has to be set before updateDoneTitle, which writes its title.
    doneMenuItem = menu.findItem(R.id.menuItemRight);
    // Need to set item name then call updateDoneTitle
    updateDoneTitle();

    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration at the end of onCreate.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(circleReceiver);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Hides the keyboard and then lets the default back handling run.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      ViewUtils.hideKeyboard(toolbar);
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The result carries a copy of the id list and the postAfterSelection flag, and the activity
    // finishes with RESULT_OK.
    if (item.getItemId() == R.id.menuItemRight) {
      // Done button
      Intent result = new Intent();
      // Pass back the selected circles
      result.putStringArrayListExtra("circleIds", new ArrayList<>(selectedCircleIds));
      result.putExtra("postAfterSelection", postAfterSelection);
      // Queue result. OK will be passed to onActivityResult
      setResult(RESULT_OK, result);
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Position 1 clears the selection only when the friends-only rows are shown and no search is
   * active. It does nothing if the selection is already empty, and asks first when users are
   * included or invited. Any other position selects or deselects the circle at that index of the
   * list currently shown.
   */
  @Override
  public void onPositionSelected(int position) {
    // Selecting the current user item (friends only) clears the circle selection
    if (!showCirclesOnly && TextUtils.isEmpty(searchQuery) && position == 1) {
      if (selectedCircleIds.isEmpty()) {
        return;
      }
      if (hasIncludedUsers || hasInvitedUsers) {
        // Ask if user is currently mentioning someone
        AppUtils.showConfirmAlert(
            this,
            hasIncludedUsers ? R.string._CreatePost_WhereToPostChangeWithIncludedUsers : R.string._CreatePost_WhereToPostChangeWithInvitedUsers,
            R.string._CreatePost_WhereToPostChangeProceed,
            R.string._Cancel,
            (dialog, which) -> {
              hasIncludedUsers = false;
              hasInvitedUsers = false;
              clearSelection();
            }
        );
      } else {
        clearSelection();
      }
      return;
    }

    // Example: with no search query, position 3 reads displayedItems.get(3), which is the second
    // circle when the two friends-only rows are present.
    ItemRef selectedItem = TextUtils.isEmpty(searchQuery) ? displayedItems.get(position) : filteredItems.get(position);
    Circle circle = (Circle) selectedItem.item;
    if (!selectedCircleIds.contains(circle.getObjectId())) {
      // Prohibit selecting a circle without a language or in another language than the current selection
      if (TextUtils.isEmpty(circle.getIcon()) || (!TextUtils.isEmpty(currentLanguage) && !circle.getIcon().equals(currentLanguage))) {
        return;
      }
      // Prohibit multi-select if previous circle(s) have less than 2 users or no post is allowed
      if (selectedCircles.size() == 1 && (selectedCircles.get(0).getUserCount() == 1 || selectedCircles.get(0).getPostCount() == 0)) {
        // If the only selected circle has a single user or no posts, confirming replaces the whole
        // selection with the tapped circle.
        AppUtils.showConfirmAlert(
            this,
            R.string._CreatePost_SelectPostCirclesPreviousCircleProhibitsMultiCircle,
            R.string._CreatePost_WhereToPostChangeProceed,
            R.string._Cancel,
            (dialog, which) -> selectCircle(circle, true)
        );
      } else if (!selectedCircleIds.isEmpty() && (circle.getUserCount() == 1 || circle.getPostCount() == 0)) {
        // Prohibit multi-select if current circle has less than 2 users or no post is allowed
        AppUtils.showConfirmAlert(
            this,
            R.string._CreatePost_SelectPostCirclesCurrentCircleProhibitsMultiCircle,
            R.string._CreatePost_WhereToPostChangeProceed,
            R.string._Cancel,
            (dialog, which) -> selectCircle(circle, true)
        );
      } else if (selectedCircleIds.size() < getResources().getInteger(R.integer.KCMaxPostCirclesSelectable)) {
        // Under the maximum, the circle is added to the existing selection.
        selectCircle(circle, false);
      } else {
        // At the maximum, a toast formatted with that limit is shown and nothing changes.
        AppUtils.showToast(String.format(getString(R.string._CreatePost_SelectPostCirclesMaxSelectable), getResources().getInteger(R.integer.KCMaxPostCirclesSelectable)));
      }
    } else {
      // we're deselecting the circle
      deselectCircle(circle);
    }
  }

  /**
   * When users are included or invited, the change waits for confirmation; confirming clears both
   * flags, so later changes are not asked about again.
   */
  public final void selectCircle(Circle circle, boolean removeOtherCircles) {
    // Only add a circle if user has removed all mentioned users
    if (hasIncludedUsers || hasInvitedUsers) {
      // Ask if user is currently mentioning someone
      AppUtils.showConfirmAlert(
          this,
          hasIncludedUsers ? R.string._CreatePost_WhereToPostChangeWithIncludedUsers : R.string._CreatePost_WhereToPostChangeWithInvitedUsers,
          R.string._CreatePost_WhereToPostChangeProceed,
          R.string._Cancel,
          (dialog, which) -> {
            hasIncludedUsers = false;
            hasInvitedUsers = false;
            addCircle(circle, removeOtherCircles);
          }
      );
    } else {
      addCircle(circle, removeOtherCircles);
    }
  }

  /**
   * Follows the same confirmation rule as selectCircle before removing the circle.
   */
  public final void deselectCircle(Circle circle) {
    // Only remove a circle if user has removed all mentioned users
    if (hasIncludedUsers || hasInvitedUsers) {
      // Ask if user is currently mentioning someone
      AppUtils.showConfirmAlert(
          this,
          hasIncludedUsers ? R.string._CreatePost_WhereToPostChangeWithIncludedUsers : R.string._CreatePost_WhereToPostChangeWithInvitedUsers,
          R.string._CreatePost_WhereToPostChangeProceed,
          R.string._Cancel,
          (dialog, which) -> {
            hasIncludedUsers = false;
            hasInvitedUsers = false;
            removeCircle(circle);
          }
      );
    } else {
      removeCircle(circle);
    }
  }

  /**
   * The DELETE action is handled only for a Circle item, which is removed from the selection.
   */
  @Override
  public void onNewsAction(Object item, NewsActionListener.NewsAction action) {
    // Only deletion is handled
    if (action == NewsActionListener.NewsAction.DELETE) {
      // Remove circle from selection
      deselectCircle((Circle) item);
      return;
    }
  }

  /**
   * With removeOtherCircles, both lists are cleared first; currentLanguage is kept, which matches
   * the new circle because onPositionSelected already checked its language. The id and the object
   * are appended together so the two lists stay in step.
   */
  public final void addCircle(Circle newCircle, boolean removeOtherCircles) {
    // Remove the other circles?
    if (removeOtherCircles) {
      selectedCircleIds.clear();
      selectedCircles.clear();
    }
    selectedCircleIds.add(newCircle.getObjectId());
    selectedCircles.add(newCircle);
    // Track language?
    if (TextUtils.isEmpty(currentLanguage)) {
      currentLanguage = newCircle.getIcon();
      // Restrict the selectable circles to this language
      circlesAdapter.filterText = currentLanguage;
    }
    // Show selected circles
    if (mSelectedCirclesRecyclerView.getVisibility() == View.GONE) {
      mSelectedCirclesRecyclerView.setVisibility(View.VISIBLE);
    }
    selectedCirclesAdapter.setCircles(selectedCircles);

    // Refresh done button
    updateDoneTitle();

    circlesAdapter.selectedIds = selectedCircleIds;
    circlesAdapter.refreshData();
  }

  /**
   * Removes by id from selectedCircleIds and by object from selectedCircles; emptying the
   * selection resets the language lock and hides the strip.
   */
  public final void removeCircle(Circle oldCircle) {
    // Remove the circle from selection
    selectedCircleIds.remove(oldCircle.getObjectId());
    selectedCircles.remove(oldCircle);
    if (selectedCircles.isEmpty()) {
      currentLanguage = null;
      circlesAdapter.filterText = null;
      mSelectedCirclesRecyclerView.setVisibility(View.GONE);
    } else {
      selectedCirclesAdapter.setCircles(selectedCircles);
    }
    // Refresh done button
    updateDoneTitle();

    circlesAdapter.selectedIds = selectedCircleIds;
    circlesAdapter.refreshData();
  }
}
