/*
 * Edits the current user's language settings: the filter code list, the default post language and
 * whether the language filter is on. onCreate copies these from CachedUser into languages,
 * defaultLanguage and languageFilterEnabled. onEditTextViewClick opens
 * SelectPreferredLanguagesActivity (request 29), the default row opens
 * DefaultPostLanguagePickerActivity (request 30), and onActivityResult writes their answers back
 * into those fields. After each change, updateSaveButton compares the fields with the cached user
 * to enable Save. Save writes the fields to AppUser and saves in the background, then updates
 * analytics traits and the account cache, or reverts and shows an error.
 */
package me.velvilio.velvilio.ui.settings.languages;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import bolts.Task;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.data.realm.CachedUser;
import app.language.DeepLinkRoute;
import app.language.Language;
import app.chat.invite.AppUser;
import app.ui.base.BaseActivity;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.ui.language.adapter.LanguageListAdapter;
import app.ui.settings.SettingViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class SetLanguagePreferencesActivity extends BaseActivity.NavToolbarActivity
        implements PositionCallback {

    public LanguageListAdapter adapter;
    public MenuItem saveMenuItem;
    public boolean languageFilterEnabled;
    public List<Language> languages;
    /**
     * Null when the user has no default code and none has been picked here; Save then leaves the
     * stored default alone.
     */
    public Language defaultLanguage;

    @Override
    public void onPositionSelected(int position) {}

    /**
     * Builds a fresh row model and view holder on the same view each call, so the listener and
     * enabled flag reflect the current languages and default. The row is enabled only with more
     * than one language, and a tap on a disabled row does nothing.
     */
    public final void updateDefaultPostRow() {
        DeepLinkRoute defaultPostLanguageRow =
                new DeepLinkRoute(getString(R.string._Language_DefaultPostLanguage), defaultLanguage != null ? defaultLanguage.displayName : "", 3);
        defaultPostLanguageRow.enabled = languages.size() > 1;

        View defaultPostLanguageRowView = findViewById(R.id.rowForDefaultPostLanguage);
        SettingViewHolder.TextDisclosureViewHolder holder = new SettingViewHolder.TextDisclosureViewHolder(defaultPostLanguageRowView);
        holder.disclosureView.setOnClickListener(v -> {
            if (defaultPostLanguageRow.enabled) {
                Intent intent = new Intent(this, DefaultPostLanguagePickerActivity.class);
                intent.putStringArrayListExtra("languageCodes", (ArrayList<String>) Language.extractCodes(languages));
                if (defaultLanguage != null) {
                    intent.putExtra("selectedLanguageCode", defaultLanguage.code);
                }
                startActivityForResult(intent, 30);
            }
        });

        holder.bind(defaultPostLanguageRow, 0);
    }

    /**
     * Returns early while the options menu does not exist yet; onCreate calls this before
     * onCreateOptionsMenu, which calls it again.
     */
    public final void updateSaveButton() {
        if (saveMenuItem != null) {
            CachedUser currentUser = CachedUser.getCurrentUser();
            String defaultCode = currentUser.getDefaultLanguageFilterCode();

            boolean shouldEnable = false;
            List<String> languageCodes = currentUser.getLanguageFilterCodes();
            // A null defaultLanguage counts as no change to the default.
            if (defaultLanguage == null || defaultLanguage.code.equals(defaultCode)) {
                // No change to default code
                if (languageFilterEnabled == currentUser.isBlockedFlag() && languages.size() == languageCodes.size()) {
                    // Size of both lists are the same, check if every item of the new list is in the old list
                    int sameCount = 0;
                    // With cached codes en and fr and languages fr and en, sameCount reaches 2 and
                    // Save stays disabled. With languages en and de, the loop breaks at de with
                    // sameCount 1, so Save is enabled. Equal sizes with every code present means
                    // the same codes in any order.
                    for (Language language : languages) {
                        if (languageCodes.contains(language.code)) {
                            sameCount += 1;
                        } else {
                            break;
                        }
                    }

                    if (sameCount != languages.size()) {
                        shouldEnable = true;
                    }
                } else {
                    shouldEnable = true;
                }
            } else {
                shouldEnable = true;
            }

            saveMenuItem.setEnabled(shouldEnable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 29) {
                // The picker's result replaces the whole list, and the adapter is pointed at the
                // new list, with its itemCount set to match, before the full refresh.
                languages = Language.fromCodes(data.getStringArrayListExtra("selectedLanguageCodes"));
                Language.sortByName(languages);
                updateDefaultPostRow();
                adapter.languages = languages;
                adapter.itemCount = adapter.languages.size();
                adapter.notifyDataSetChanged();
                updateSaveButton();
            } else if (requestCode == 30) {
                String defaultLanguageCode = data.getStringExtra("selectedLanguageCode");
                defaultLanguage = new Language(defaultLanguageCode);
                updateDefaultPostRow();
                updateSaveButton();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages_set_preferences);

        initToolbar();
        setTitleRes(R.string._Settings_Languages);

        CachedUser currentUser = CachedUser.getCurrentUser();

        List<String> selectedCodes = currentUser.getLanguageFilterCodes();
        // With no filter codes saved, the keys of Language.defaultLanguages() seed the list. If
        // that map has entries, the sizes differ from the empty cached list, so Save starts
        // enabled.
        languages = Language.fromCodes(selectedCodes.isEmpty() ? new ArrayList<>(Language.defaultLanguages().keySet()) : selectedCodes);
        Language.sortByName(languages);
        for (Language language : languages) {
            language.updateMemberCount();
        }
        if (!TextUtils.isEmpty(currentUser.getDefaultLanguageFilterCode())) {
            defaultLanguage = new Language(currentUser.getDefaultLanguageFilterCode());
        }

        // updateSaveButton compares this with isBlockedFlag again, so toggling the switch twice
        // disables Save.
        languageFilterEnabled = currentUser.isBlockedFlag();

        adapter = new LanguageListAdapter(null, languages, null, false, false, null, true);
        RecyclerView languagesRecyclerView = findViewById(R.id.languagesRecyclerView);
        languagesRecyclerView.setHasFixedSize(true);
        languagesRecyclerView.setAdapter(adapter);
        languagesRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        languagesRecyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0F, false, false));
        RecyclerView.ItemAnimator animator = languagesRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        updateDefaultPostRow();

        DeepLinkRoute languageFilter = new DeepLinkRoute(getString(R.string._Language_LanguageFilter), languageFilterEnabled);
        View languageFilterRowView = findViewById(R.id.rowForLanguageFilter);
        SettingViewHolder.SwitchViewHolder holder = new SettingViewHolder.SwitchViewHolder(languageFilterRowView);
        holder.setSwitchListener(v -> {
            languageFilterEnabled = !languageFilterEnabled;
            updateSaveButton();
        });
        holder.bind(languageFilter, 1);

        updateSaveButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        saveMenuItem = menu.findItem(R.id.menuItemRight);
        saveMenuItem.setTitle(getResources().getString(R.string._Save));
        updateSaveButton();
        return true;
    }

    public void onEditTextViewClick(View view) {
        Intent intent = new Intent(this, SelectPreferredLanguagesActivity.class);
        intent.putStringArrayListExtra("selectedLanguageCodes", (ArrayList<String>)Language.extractCodes(languages));
        if (defaultLanguage != null) {
            intent.putExtra("defaultLanguageCode", defaultLanguage.code);
        }
        // The default code is passed so that language cannot be deselected in the picker.
        startActivityForResult(intent, 29);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuItemRight) {
            AppUser currentUser = AppUser.getCurrentUser();

            final WaitView waitView=new WaitView(this, R.string._WaitView_OneMoment, false);
            waitView.show();

            // The full list is always written; the default is written only when one exists.
            currentUser.put("languageFilterCodes", Language.extractCodes(languages));
            if (defaultLanguage != null) {
                currentUser.setDefaultLanguageFilterCode(defaultLanguage.code);
            }

            currentUser.setUseLanguageFilter(languageFilterEnabled);
            currentUser.saveInBackground(e -> {
                waitView.dismiss();

                if (e == null) {
                    AnalyticsTracker.updateLanguageFilterTrait();

                    // The default trait is updated only when the saved user has a default code.
                    if (!TextUtils.isEmpty(currentUser.getDefaultLanguageFilterCode())) {
                        AnalyticsTracker.updateDefaultLanguageTrait();
                    }

                    AnalyticsTracker.updateLanguageCodesTrait();

                    // The confirmation alert appears on the UI thread after the account cache
                    // write finishes, whether or not that write succeeded.
                    CachedUser.saveAccount(currentUser, currentUser.getObjectId())
                        .continueWith(task -> {
                            AppUtils.showAlertDialog(this, R.string._Language_LanguageSettingsSaved);
                            return null;
                        }, Task.UI_THREAD_EXECUTOR, null);
                } else {
                    // The screen's own fields are not touched, so the edits stay on screen for
                    // another try.
                    currentUser.revert();
                    AppUtils.showAlertDialog(this, new ParseError(this, e, true).getErrorStringRes());
                }
            });
        }
        return true;
    }

}
