/*
 * Shows the current user's privacy options, hiding posts from non-friends and footprint
 * visibility, and saves changes to that user. onCreate builds three rows into NoOpSettingsAdapter:
 * a blank row, the hide-posts row at position 1 and the footprints row at position 2. The adapter
 * reports taps through onPositionSelected, which either toggles hide-posts or opens an action
 * sheet. Each save disables its row while running. On failure the user is reverted and the row is
 * redrawn from the reverted value.
 */
package me.velvilio.velvilio.ui.settings.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.realm.CachedUser;
import app.language.DeepLinkRoute;
import app.chat.invite.AppUser;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.ui.base.BaseActivity;
import app.ui.base.popups.ActionSheet;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.ui.settings.NoOpSettingsAdapter;

import bolts.Task;

import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;

/**
 * Privacy settings.
 */
public class PrivacySettingsActivity extends BaseActivity.NavToolbarActivity implements PositionCallback {

    public NoOpSettingsAdapter settingsAdapter;
    /**
     * This field and footprintsItem are the same objects held in the adapter's list, so changing
     * their fields and notifying position 1 or 2 redraws that row.
     */
    public DeepLinkRoute hidePostsItem;
    public DeepLinkRoute footprintsItem;

    @Override public void onPositionSelected(int position) {
        // Positions follow the list built in onCreate: 0 is the blank row and has no action, 1 is
        // hide-posts, 2 is footprints. Any other position does nothing.
        if (position == 1) { // Hide posts from non-friends switch
            // The row stays disabled until both the save and the local cache write finish, so a
            // quick second tap cannot toggle again.
            hidePostsItem.enabled = false;
            settingsAdapter.notifyItemChanged(1);

            final AppUser currentUser = AppUser.getCurrentUser();
            // Flips the stored value before saving, for example from true to false.
            currentUser.setHidePostsFromNonFriends(!currentUser.isHidePostsFromNonFriends());
            currentUser.saveInBackground((ParseException e) -> {
                if (e == null) {
                    AnalyticsTracker.updateHidePostsTrait();

                    // The row is re-enabled only after the cache write completes, on the UI
                    // thread.
                    CachedUser.saveAccount(currentUser, currentUser.getObjectId()).continueWith(task -> {
                        hidePostsItem.enabled = true;
                        settingsAdapter.notifyItemChanged(1);

                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                } else { // Failed, revert to old value immediately
                    currentUser.revert();
                    // flagged is set from the reverted value, so the switch shows the setting that
                    // is still saved.
                    hidePostsItem.flagged = currentUser.isHidePostsFromNonFriends();
                    hidePostsItem.enabled = true;
                    settingsAdapter.notifyItemChanged(1);
                    AppUtils.showAlertDialog(PrivacySettingsActivity.this, new ParseError(PrivacySettingsActivity.this, e, true).getErrorStringRes());
                }
            });
        } else if (position == 2) { // Display footprints
            // Show footprints display options

            final ActionSheet actionSheet = new ActionSheet(this, getString(R.string._Settings_DisplayFootprints), getWindow());
            // Option values are 1 for everyone, 2 for friends and 0 for none, the same mapping
            // footprintsLabel reads back.
            actionSheet.addItem(getString(R.string._Settings_DisplayFootprintsAll), (View v) -> {
                saveFootprintsVisibility(1);
                actionSheet.dismiss();
            });
            actionSheet.addItem(getString(R.string._Settings_DisplayFootprintsFriends), (View v) -> {
                saveFootprintsVisibility(2);
                actionSheet.dismiss();
            });
            actionSheet.addItem(getString(R.string._Settings_DisplayFootprintsNone), (View v) -> {
                saveFootprintsVisibility(0);
                actionSheet.dismiss();
            });

            // Cancel only closes the sheet; no save happens.
            actionSheet.addItem(getString(R.string._Cancel), (View v) -> actionSheet.dismiss());

            actionSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Any value other than 1 or 2, including 0 or an unexpected number, gets the "none" label.
     */
    @SuppressLint("SwitchIntDef") public final String footprintsLabel(int footprintDisplayOption) {

        final String footprintsDisplayOptionLabel;
        switch (footprintDisplayOption) {
            case 1: {
                footprintsDisplayOptionLabel = getString(R.string._Settings_DisplayFootprintsAll);
                break;
            }
            case 2: {
                footprintsDisplayOptionLabel = getString(R.string._Settings_DisplayFootprintsFriends);
                break;
            }
            default: {
                footprintsDisplayOptionLabel = getString(R.string._Settings_DisplayFootprintsNone);
                break;
            }
        }

        return footprintsDisplayOptionLabel;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        initToolbar();
        setTitleRes(R.string._Settings_PrivacySettings);

        RecyclerView settingsRecyclerView = (RecyclerView) findViewById(R.id.settingsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        settingsAdapter = new NoOpSettingsAdapter(this);
        settingsRecyclerView.setLayoutManager(layoutManager);
        settingsRecyclerView.setAdapter(settingsAdapter);
        settingsRecyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0f, false, true));

        // ADD UI elements to the adapter
        final CachedUser userAccount = CachedUser.getCurrentUser();

        List<DeepLinkRoute> routes = new ArrayList<>();
        // The blank row at index 0 puts the two settings at positions 1 and 2, which
        // onPositionSelected and the notifyItemChanged calls expect.
        routes.add(new DeepLinkRoute());
        hidePostsItem = new DeepLinkRoute(getString(R.string._Settings_HidePostsFromNonFriends),
                        userAccount.isHidePostsFromNonFriends());
        routes.add(hidePostsItem);

        // DISPLAY FOOTPRINTS
        final int footprintsDisplayOption = CachedUser.getCurrentUser().getFootprintsDisplayOption(); // NOTE circleCount is the footprintsDisplayOption
        footprintsItem = new DeepLinkRoute(getString(R.string._Settings_DisplayFootprints), footprintsLabel(footprintsDisplayOption), 3);
        routes.add(footprintsItem);

        settingsAdapter.items = routes;
        // The adapter's itemCount is set by hand and has to match the list size.
        settingsAdapter.itemCount = settingsAdapter.items.size();
        settingsAdapter.notifyDataSetChanged();
    }

    public final void saveFootprintsVisibility(final int which) {
        // Compares against the cached account rather than AppUser, so choosing the option already
        // cached sends no save.
        if (which == CachedUser.getCurrentUser().getFootprintsDisplayOption()) {
            return;
        }

        final AppUser currentUser = AppUser.getCurrentUser();
        currentUser.setFootprintsDisplayOption(which);

        // The label changes before the save, so the row shows the new choice straight away.
        footprintsItem.label = footprintsLabel(which);
        footprintsItem.enabled = false;
        settingsAdapter.notifyItemChanged(2);

        currentUser.saveInBackground((ParseException e) -> {
            if (e == null) {
                // UPDATE LOCAL account
                CachedUser.saveAccount(currentUser, currentUser.getObjectId());

                AnalyticsTracker.updateFootprintsTrait();
            } else { // Failed, revert to old values immediately
                // revert restores the old option, so the label computed below shows the old choice
                // again.
                currentUser.revert();

                AppUtils.showAlertDialog(PrivacySettingsActivity.this, new ParseError(PrivacySettingsActivity.this, e, true).getErrorStringRes());
            }

            // Runs after success and failure alike, so the row is always re-enabled with the label
            // of the value the user now holds.
            footprintsItem.label = footprintsLabel(currentUser.getFootprintsDisplayOption());
            footprintsItem.enabled = true;
            settingsAdapter.notifyItemChanged(2);
        });
    }
}
