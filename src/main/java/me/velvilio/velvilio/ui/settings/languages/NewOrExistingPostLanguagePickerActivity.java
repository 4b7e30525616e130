/*
 * Picks the language of a post from the current user's language filter codes and offers to make
 * that choice the user's default post language. onCreate wires the toolbar and the set-default
 * button, loads languages through loadLanguages, builds the list and calls onSelectionChanged,
 * which decides whether the set-default button shows and whether it is disabled behind a progress
 * bar. That decision reads the UpdateJobRegistry entry for the user's "defaultLanguageFilterCode"
 * property, and the button's click handler starts and finishes a job for that property around a
 * background save. A LanguageChangeReceiver listens for job begin and finish broadcasts until
 * onDestroy, and leaving by the toolbar or the back key returns RESULT_CANCELED.
 */
package me.velvilio.velvilio.ui.settings.languages;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bolts.Task;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import j.b.a.h.cache.ServerModelUpdateJob;
import j.b.a.h.cache.UpdateJobRegistry;
import app.realm.migration.ViewUtils;
import app.data.realm.CachedUser;
import app.language.Language;
import app.chat.invite.AppUser;
import app.ui.language.LanguageChangeReceiver;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.settings.languages.common.LanguagePickerAbstractActivity;

public class NewOrExistingPostLanguagePickerActivity extends LanguagePickerAbstractActivity {

    /**
     * Code most recently set as default from this screen, or seeded in onCreate while an update is
     * pending, and null until then; once set, the set-default button is hidden for any other
     * selection.
     */
    public String lastDefaultCode;
    public BroadcastReceiver receiver;

    @Override
    public void onSelectionChanged() {
        if (!selectedLanguageCodes.isEmpty()) {
            Language selectedLanguage = Language.fromCodes(selectedLanguageCodes).get(0);
            String selectedLanguageDisplayName = selectedLanguage.displayName;
            mFooterTextView.setText(String.format(getResources().getString(R.string._Language_ChoosePostLanguage), selectedLanguageDisplayName, selectedLanguageDisplayName, selectedLanguageDisplayName));

            CachedUser cachedUser = CachedUser.getCurrentUser();

            // With lastDefaultCode "fr" and "de" selected, the button is hidden outright. With it
            // null, an empty defaultLanguageCode shows the button only when the user has more than
            // one filter code; otherwise it shows only when the selection differs from the
            // default.
            boolean shouldShowSetDefaultButton = lastDefaultCode == null || lastDefaultCode.equals(selectedLanguage.code);
            if (shouldShowSetDefaultButton) {
                if (TextUtils.isEmpty(defaultLanguageCode)) {
                    shouldShowSetDefaultButton = cachedUser.getLanguageFilterCodes().size() > 1;
                } else {
                    shouldShowSetDefaultButton = !defaultLanguageCode.equals(selectedLanguage.code);
                }
            }

            if (shouldShowSetDefaultButton) {
                mSetDefaultTextView.setText(String.format(getResources().getString(R.string._Language_SetAsDefaultPostLanguage), selectedLanguageDisplayName));
                mSetDefaultTextView.setVisibility(View.VISIBLE);
                // While the registry holds a job for this user's default code, the button stays
                // visible but is disabled, and the progress bar is shown.
                if (UpdateJobRegistry.getInstance().get(
                        ServerModelUpdateJob.propertyKey(AppUser.getCurrentUserId(), "defaultLanguageFilterCode")) != null) {
                    ViewUtils.setEnabledWithAlpha(mSetDefaultTextView, false);
                    mSetDefaultProgressBar.setVisibility(View.VISIBLE);
                } else {
                    ViewUtils.setEnabledWithAlpha(mSetDefaultTextView, true);
                    mSetDefaultProgressBar.setVisibility(View.GONE);
                }
            } else {
                mSetDefaultTextView.setVisibility(View.GONE);
                mSetDefaultProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Languages come from the user's filter codes. The current default code comes from
     * getDefaultLanguageFilterCode.
     */
    public final void loadLanguages() {
        CachedUser cachedUser = CachedUser.getCurrentUser();
        languages = Language.fromCodes(cachedUser.getLanguageFilterCodes());

        for (Language language : languages) {
            language.updateMemberCount();
        }

        // defaultLanguageCode is assigned only here in this class, so it keeps its load-time value
        // even after the button saves a new default.
        defaultLanguageCode = cachedUser.getDefaultLanguageFilterCode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initToolbarWithListener(v -> {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        });

        // This runs before loadLanguages, so defaultLanguageCode here is not yet the cached user's
        // default.
        if (defaultLanguageCode == null && selectedLanguageCodes.isEmpty()) {
            View headerTextView = findViewById(R.id.headerTextView);
            headerTextView.setVisibility(View.VISIBLE);
            AppUtils.showTwoPartAlert(this, R.string._CreatePost_SelectLanguageTitle, R.string._CreatePost_SelectLanguageMessage);
        }

        mSetDefaultTextView.setOnClickListener(view -> {
            AppUser currentUser = AppUser.getCurrentUser();
            // Expects a selection: the button is made visible only inside onSelectionChanged's
            // non-empty branch.
            String selectedLanguageCode = selectedLanguageCodes.get(0);
            currentUser.setDefaultLanguageFilterCode(selectedLanguageCode);
            lastDefaultCode = selectedLanguageCode;
            // Works on a copy of getLanguageFilterCodes. "languageFilterCodes" is rewritten only when the
            // new default is missing from it, so the default ends up among the filter codes.
            List<String> signatureLanguageCodes = new ArrayList<>(currentUser.getLanguageFilterCodes());
            if (!signatureLanguageCodes.contains(selectedLanguageCode)) {
                signatureLanguageCodes.add(selectedLanguageCode);
                currentUser.put("languageFilterCodes", signatureLanguageCodes);
            }

            // Each outcome below finishes this job: on failure right after reverting the user, and
            // on success once CachedUser.saveAccount completes.
            ServerModelUpdateJob job = ServerModelUpdateJob.startPropertyUpdate(currentUser.getObjectId(), "defaultLanguageFilterCode");

            currentUser.saveInBackground(e -> {
                if (e == null) {
                    AnalyticsTracker.updateDefaultLanguageTrait();
                    CachedUser.saveAccount(currentUser, currentUser.getObjectId())
                            .continueWith(task -> releaseAndReturnNull(job, task), Task.UI_THREAD_EXECUTOR);
                } else {
                    currentUser.revert();
                    job.finishPropertyUpdate();
                }
            });
        });
        ViewUtils.tintProgressBar(mSetDefaultProgressBar, R.color.DEEP_BLUE_COLOR_2E4C6A);

        loadLanguages();

        setupRecyclerView(true);

        if (UpdateJobRegistry.getInstance().get(
                ServerModelUpdateJob.propertyKey(AppUser.getCurrentUserId(), "defaultLanguageFilterCode")) != null) {
            // If an update of the default is already pending when the screen opens, the cached
            // default becomes the last set code, and the button state is tied to it.
            lastDefaultCode = CachedUser.getCurrentUser().getDefaultLanguageFilterCode();
        }

        onSelectionChanged();

        // Listen for server model update jobs starting and finishing
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(getString(R.string.KCServerModelUpdateJobWillBeginNotification));
        localIntentFilter.addAction(getString(R.string.KCServerModelUpdateJobDidFinishNotification));

        // The receiver is created once per activity instance and unregistered in onDestroy.
        if (receiver == null) {
            receiver = new LanguageChangeReceiver(this);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, localIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the cancel result but still passes the key on to the superclass.
            setResult(RESULT_CANCELED, new Intent());
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Continuation for the account cache save: bolts continueWith runs it whether that task
     * succeeded or failed, so the job is finished either way.
     */
    public static Void releaseAndReturnNull(ServerModelUpdateJob job, Task task) throws Exception {
        job.finishPropertyUpdate();
        return null;
    }

}
