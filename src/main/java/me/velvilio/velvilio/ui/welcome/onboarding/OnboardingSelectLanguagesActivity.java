/*
 * Lets the user pick languages from the full loaded list sorted by name, with the supported
 * languages that appear in that list preselected. Taps toggle codes in selectedLanguageCodes and
 * keep the Proceed item enabled only while at least one code is selected. Proceed stores the codes
 * as the user's languageFilterCodes, turns the language filter on and saves in the background
 * behind a wait view. On success it caches the account, updates the analytics traits and opens the
 * find-friends prompt with onboarding set to true. On failure it shows an alert built from the
 * save error.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.SimpleItemAnimator;

import com.parse.SaveCallback;

import app.language.Language;
import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.ui.base.BaseActivity;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.ui.language.adapter.LanguageListAdapter;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class OnboardingSelectLanguagesActivity extends BaseActivity.NavToolbarActivity implements PositionCallback {

    public List<Language> languages;
    public List<String> selectedLanguageCodes;

    public LanguageListAdapter adapter;

    public MenuItem doneMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages_set_initial_data);

        initToolbar();
        setTitleRes(R.string._Language_SelectLanguages);

        languages = Language.loadAll();
        // Sorting happens before anything else reads the list, so adapter positions and the
        // indexes used in onPositionSelected refer to the same order.
        Language.sortByName(languages);

        selectedLanguageCodes = new ArrayList<>();

        // Check the supported languages by default
        List<String> supportedLanguageCodes = Language.getSupportedLanguages();
        List<String> languageCodes = Language.extractCodes(languages);
        // Selected codes follow the supported list's order, and supported codes missing from the
        // loaded list are skipped. For example, supported [en, de] against a loaded list that
        // holds only en gives [en].
        for (String code : supportedLanguageCodes) {
            if (languageCodes.contains(code)){
                selectedLanguageCodes.add(code);
            }
        }

        adapter = new LanguageListAdapter(this,
                languages,
                selectedLanguageCodes,
                true,
                true,
                null,
                false);

        RecyclerView recyclerView = findViewById(R.id.languagesRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0F, false, false));

        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turning off change animations makes toggled rows redraw without the cross-fade that
        // notifyItemChanged would otherwise play.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // The preselected count is reported with the entry event.
        int selectedLanguagesCount = selectedLanguageCodes.size();

        AnalyticsTracker.trackEvent("Enter Onboarding Select Languages",
                AnalyticsTracker.buildProperties(AnalyticsTracker.buildOnboardingLabel(), selectedLanguagesCount));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        doneMenuItem = menu.findItem(R.id.menuItemRight);

        doneMenuItem.setTitle(getResources().getString(R.string._Proceed));
        // Proceed starts disabled when no supported language was preselected. onPositionSelected
        // keeps this state up to date.
        doneMenuItem.setEnabled(!selectedLanguageCodes.isEmpty());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuItemRight) {
            int selectedLanguageCount = selectedLanguageCodes.size();
            AnalyticsTracker.trackEvent("Select Languages during Onboarding",
                    AnalyticsTracker.buildProperties(
                            AnalyticsTracker.buildOnboardingLabel(), selectedLanguageCount));

            // Set the language codes
            AppUser appUser = AppUser.getCurrentUser();

            WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
            waitView.show();

            // The selected list is stored as the filter codes, and the language filter is switched
            // on in the same save.
            appUser.put("languageFilterCodes", selectedLanguageCodes);
            // Codes and the filter flag go out in the same save, so on success both are stored
            // together.
            appUser.setUseLanguageFilter(true);
            appUser.saveInBackground((SaveCallback) e -> {
                // The wait view is dismissed before either branch, so it closes on success and
                // failure alike.
                waitView.dismiss();
                if (e == null) {
                    CachedUser.saveAccount(appUser, appUser.getObjectId());

                    AnalyticsTracker.updateLanguageCodesTrait();
                    AnalyticsTracker.updateLanguageFilterTrait();

                    AppUtils.startActivityWithBoolean(this,
                            OnboardingFindFriendsPromptActivity.class,
                            "onboarding",
                            true,
                            true);
                } else {
                    // The save error is turned into a string resource for the alert, and the user
                    // stays on this screen to try again.
                    ParseError parseError = new ParseError(OnboardingSelectLanguagesActivity.this, e, true);
                    AppUtils.showAlertDialog(OnboardingSelectLanguagesActivity.this, parseError.getErrorStringRes());
                }
            });
        }

        return true;
    }

    @Override
    public void onPositionSelected(int position) {
        // A code is added only when absent, so repeated taps toggle without creating duplicates.
        String languageCode = languages.get(position).code;
        if (selectedLanguageCodes.contains(languageCode)) {
            selectedLanguageCodes.remove(languageCode);
        } else {
            selectedLanguageCodes.add(languageCode);
        }

        doneMenuItem.setEnabled(!selectedLanguageCodes.isEmpty());

        adapter.refreshData();
    }
}
