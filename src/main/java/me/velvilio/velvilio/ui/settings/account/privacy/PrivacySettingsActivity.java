/*
 * Shows a two-row privacy settings list and saves each change to the current account in the
 * background. onCreate builds the rows and keeps references to the hide-posts and footprints
 * items, so onRowClick and its callbacks can edit those rows directly and redraw them by position.
 * The hide-posts row flips a stored boolean on each tap. The footprints row opens an action sheet
 * that saves one of three option values. While a save is running, the row's isSelected is false.
 * It is set back to true when the save completes, and after a failed save the local account is
 * reverted and an alert is shown.
 */
package me.velvilio.velvilio.ui.settings.account.privacy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import bolts.Continuation;
import bolts.Task;

import com.parse.ParseException;
import com.parse.SaveCallback;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.data.model.CircleSetting;
import me.velvilio.velvilio.data.user.CurrentUser;
import app.chat.invite.AppUser;
import me.velvilio.velvilio.common.analytics.Analytics;
import me.velvilio.velvilio.common.ParseErrorFormatter;
import me.velvilio.velvilio.common.utils.DialogUtils;
import app.ui.base.BaseActivity;
import app.news.list.NewsItemDecoration;
import me.velvilio.velvilio.ui.general.recycler_view.ItemSelectionListener;
import app.ui.base.popups.ActionSheet;

public class PrivacySettingsActivity extends BaseActivity.ToolbarActivity implements ItemSelectionListener {

    /**
     * Row models kept so save callbacks can change their value, label and isSelected, then refresh
     * them at positions 1 and 2.
     */
    CircleSetting hidePostsItem;
    CircleSetting footprintsItem;

    /**
     * Owns the row list. Rows are redrawn one at a time through refreshItem with the same
     * positions that onRowClick checks.
     */
    PrivacySettingsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar();

        setToolbarTitle(R.string._Settings_PrivacySettings);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.settingsRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adapter = new PrivacySettingsAdapter(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1f, false, true));

        // Both rows take their initial values from the CurrentUser singleton, not from the account
        // object that later saves write to.
        CurrentUser currentUser = CurrentUser.getInstance();

        List<CircleSetting> settingItems = new ArrayList<>();
        // Inserting an empty item first puts hide-posts at position 1 and footprints at position
        // 2, which are the positions onRowClick and refreshItem use. Reordering this list would
        // break that mapping.
        settingItems.add(new CircleSetting());
        hidePostsItem = new CircleSetting(getString(R.string._Settings_HidePostsFromNonFriends), currentUser.isHidingPostsFromNonFriends());
        settingItems.add(hidePostsItem);

        footprintsItem = new CircleSetting(getString(R.string._Settings_DisplayFootprints), footprintsOptionLabel(CurrentUser.getInstance().getFootprintsDisplayOption()), 3);
        settingItems.add(footprintsItem);

        adapter.setItems(settingItems);
    }

    @SuppressLint("SwitchIntDef")
    final String footprintsOptionLabel(int option) {
        @StringRes int textResId;

        // 1: everyone, 2: friends only, anything else: nobody
        switch (option) {
            case 1:
                textResId = R.string._Settings_DisplayFootprintsAll;
                break;

            case 2:
                textResId = R.string._Settings_DisplayFootprintsFriends;
                break;

            default:
                textResId = R.string._Settings_DisplayFootprintsNone;
                break;
        }

        return getString(textResId);
    }

    @Override
    public final void onRowClick(int position) {
        if (1 == position) {
            // Marks the row as busy until the save finishes. Both the success and failure paths
            // set isSelected back to true.
            hidePostsItem.isSelected = false;
            adapter.refreshItem(1);

            final AppUser account = AppUser.getCurrentUser();
            // The new value is the negation of what the account currently holds, so a stored false
            // is saved as true and a stored true is saved as false.
            boolean shouldHidePosts = !account.getBoolean("hidePostsFromNonFriends");
            account.put("hidePostsFromNonFriends", shouldHidePosts);
            account.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Analytics.logHidePostsChanged();

                        // isSelected is restored only after CurrentUser has been refreshed from
                        // the saved account. The continuation is scheduled with Task.c_3.
                        CurrentUser.updateFromAccount(account, account.getObjectId()).a(new Continuation() {
                            @Override
                            public Object then(Task task) throws Exception {
                                hidePostsItem.isSelected = true;
                                adapter.refreshItem(1);
                                return null;
                            }
                        }, Task.c_3, null);
                    }
                    else {
                        // revert drops the unsaved toggle, so the getBoolean on the next line
                        // reads the previous value back into the row's switch.
                        account.revert();

                        hidePostsItem.selected = account.getBoolean("hidePostsFromNonFriends");
                        hidePostsItem.isSelected = true;
                        adapter.refreshItem(1);

                        ParseErrorFormatter errorFormatter = new ParseErrorFormatter(PrivacySettingsActivity.this, e);
                        DialogUtils.showAlert((Context) PrivacySettingsActivity.this, errorFormatter.messageResId());
                    }
                }
            });
        }
        else if (2 == position) {
            // Each option button saves only when its value differs from CurrentUser's current
            // option, then dismisses the sheet either way. Cancel only dismisses.
            final ActionSheet actionSheet = new ActionSheet(this, getString(R.string._Settings_DisplayFootprints), getWindow());
            actionSheet.addButton(getString(R.string._Settings_DisplayFootprintsAll), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (1 != CurrentUser.getInstance().getFootprintsDisplayOption()) {
                        final AppUser account = AppUser.getCurrentUser();
                        // The value is put on the account and the label is updated before the save
                        // runs, so the row shows the choice at once.
                        account.put("footprintsDisplayOption", 1);

                        footprintsItem.label = footprintsOptionLabel(1);
                        footprintsItem.isSelected = false;
                        adapter.refreshItem(2);

                        account.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    // CurrentUser is refreshed only on success. It is what the
                                    // comparison above checks on the next pick, so a failed save
                                    // leaves that check using the old option.
                                    CurrentUser.updateFromAccount(account, account.getObjectId());
                                    Analytics.logFootprintsDisplayOptionChanged();
                                } else {
                                    account.revert();
                                    ParseErrorFormatter errorFormatter = new ParseErrorFormatter(PrivacySettingsActivity.this, e);
                                    DialogUtils.showAlert((Context) PrivacySettingsActivity.this, errorFormatter.messageResId());
                                }

                                // The label is rebuilt from the account's stored value after
                                // success or revert. For example, with option 2 stored, picking
                                // "All" shows the All label, but a failed save reverts to 2 and
                                // the label goes back to the friends text.
                                footprintsItem.label = footprintsOptionLabel(account.getFootprintsDisplayOption());
                                footprintsItem.isSelected = true;
                                adapter.refreshItem(2);
                            }
                        });
                    }
                    actionSheet.dismiss();
                }
            });
            actionSheet.addButton(getString(R.string._Settings_DisplayFootprintsFriends), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the first button, with option 2. The label is set
                    // optimistically and then rebuilt from the account once the save finishes.
                    if (2 != CurrentUser.getInstance().getFootprintsDisplayOption()) {
                        final AppUser account = AppUser.getCurrentUser();
                        account.put("footprintsDisplayOption", 2);

                        footprintsItem.label = footprintsOptionLabel(2);
                        footprintsItem.isSelected = false;
                        adapter.refreshItem(2);

                        account.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    CurrentUser.updateFromAccount(account, account.getObjectId());
                                    Analytics.logFootprintsDisplayOptionChanged();
                                } else {
                                    account.revert();
                                    ParseErrorFormatter errorFormatter = new ParseErrorFormatter(PrivacySettingsActivity.this, e);
                                    DialogUtils.showAlert((Context) PrivacySettingsActivity.this, errorFormatter.messageResId());
                                }

                                footprintsItem.label = footprintsOptionLabel(account.getFootprintsDisplayOption());
                                footprintsItem.isSelected = true;
                                adapter.refreshItem(2);
                            }
                        });
                    }
                    actionSheet.dismiss();
                }
            });
            actionSheet.addButton(getString(R.string._Settings_DisplayFootprintsNone), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Option 0 is saved here. footprintsOptionLabel maps it through its default
                    // branch to the "nobody" text.
                    if (0 != CurrentUser.getInstance().getFootprintsDisplayOption()) {
                        final AppUser account = AppUser.getCurrentUser();
                        account.put("footprintsDisplayOption", 0);

                        footprintsItem.label = footprintsOptionLabel(0);
                        footprintsItem.isSelected = false;
                        adapter.refreshItem(2);

                        account.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    CurrentUser.updateFromAccount(account, account.getObjectId());
                                    Analytics.logFootprintsDisplayOptionChanged();
                                } else {
                                    account.revert();
                                    ParseErrorFormatter errorFormatter = new ParseErrorFormatter(PrivacySettingsActivity.this, e);
                                    DialogUtils.showAlert((Context) PrivacySettingsActivity.this, errorFormatter.messageResId());
                                }

                                footprintsItem.label = footprintsOptionLabel(account.getFootprintsDisplayOption());
                                footprintsItem.isSelected = true;
                                adapter.refreshItem(2);
                            }
                        });
                    }
                    actionSheet.dismiss();
                }
            });
            actionSheet.addButton(getString(R.string._Cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionSheet.dismiss();
                }
            });
            // The sheet is shown centred over the activity's content view with no offset.
            actionSheet.showAtLocation(findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }
    }
}
