/*
 * Lets a new user pick their initial languages during onboarding. It loads every language sorted,
 * preselects the content languages that appear in that list, and shows them through a
 * LanguagesAdapter that shares the selectedLanguageCodes list. Taps toggle codes in that shared
 * list, and the Proceed menu item is enabled only while at least one code is selected. Proceeding
 * stores the codes on the current AppUser and turns on its language filter, then saves. After a
 * successful save it updates CurrentUser and moves on to the find-friends screen.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.bi;
import android.view.Menu;
import android.view.MenuItem;

import com.parse.ParseException;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseErrorFormatter;
import me.velvilio.velvilio.common.analytics.Analytics;
import me.velvilio.velvilio.common.utils.ActivityNavigator;
import me.velvilio.velvilio.common.utils.DialogUtils;
import app.language.Language;
import me.velvilio.velvilio.data.session.CurrentUser;
import app.chat.invite.AppUser;
import app.ui.base.BaseActivity;
import me.velvilio.velvilio.ui.general.views.WaitView;
import app.news.list.NewsItemDecoration;
import me.velvilio.velvilio.ui.general.recycler_view.ItemSelectionListener;
import me.velvilio.velvilio.ui.settings.languages.adapters.LanguagesAdapter;

public class SelectInitialLanguagesActivity extends BaseActivity.ToolbarActivity
        implements ItemSelectionListener {

    /**
     * Sorted list whose order matches the adapter's positions; onItemSelected looks up languages
     * by position.
     */
    private List<Language> languages;
    /**
     * The same list instance is given to the adapter, so toggling codes here changes what the
     * adapter shows as selected.
     */
    private List<String> selectedLanguageCodes;
    private LanguagesAdapter languagesAdapter;
    /**
     * Assigned in onCreateOptionsMenu; its enabled state follows whether any code is selected.
     */
    private MenuItem doneMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages_set_initial_data);

        setupToolbar();

        setToolbarTitle(R.string._Language_SelectLanguages);
        languages = Language.getAll();
        // Sorted in place before building codes and the adapter, so positions follow display
        // order.
        Language.sort(languages);

        selectedLanguageCodes = new ArrayList<>();
        List<String> contentLanguageCodes = Language.getContentLanguageCodes();
        // Used only to check membership. Content codes missing from the list are dropped: content
        // codes ["en", "xx"] with only "en" listed preselect just ["en"].
        List<String> sortedByDisplayContentLanguageCodes = Language.toCodes(languages);
        // Preselect the content languages that are in the list
        for (String languageCode : contentLanguageCodes) {
            if (sortedByDisplayContentLanguageCodes.contains(languageCode)) {
                selectedLanguageCodes.add(languageCode);
            }
        }

        languagesAdapter = new LanguagesAdapter(this, languages, selectedLanguageCodes, true, true, null, false);

        RecyclerView languagesRecyclerView = (RecyclerView) findViewById(R.id.languagesRecyclerView);
        languagesRecyclerView.setHasFixedSize(true);
        languagesRecyclerView.setAdapter(languagesAdapter);
        languagesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        languagesRecyclerView.a(new NewsItemDecoration.VerticalSpacingDecoration(1.0F, false, false));

        RecyclerView.ItemAnimator itemAnimator = languagesRecyclerView.getItemAnimator();
        if (itemAnimator instanceof bi) {
            ((bi) itemAnimator).m = false;
        }

        // Records how many languages were preselected before the user changes anything.
        Analytics.setInitialLanguageCount(selectedLanguageCodes.size());
        Analytics.trackSelectInitialLanguagesShown();
    }

    @Override
    public void onItemSelected(int position) {
        // Toggles the tapped language. Because languageCode is a String, remove removes by value
        // rather than by index.
        String languageCode = languages.get(position).code;
        if (selectedLanguageCodes.contains(languageCode)) {
            selectedLanguageCodes.remove(languageCode);
        } else {
            selectedLanguageCodes.add(languageCode);
        }

        // Proceed stays disabled while nothing is selected, so an empty filter list cannot be
        // saved.
        doneMenuItem.setEnabled(!selectedLanguageCodes.isEmpty());

        languagesAdapter.c();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        doneMenuItem = menu.findItem(R.id.menuItemRight);
        doneMenuItem.setTitle(getResources().getString(R.string._Proceed));
        // Starting state reflects the preselection made in onCreate.
        doneMenuItem.setEnabled(!selectedLanguageCodes.isEmpty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menuItemRight) {
            onProceedButtonClick();
            return true;
        }

        return true;
    }

    private void onProceedButtonClick() {
        final AppUser account = AppUser.getCurrentUser();
        final WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment);
        waitView.show();
        // The whole selected-code list is stored as the user's language filter, and the filter is
        // switched on.
        account.put("languageFilterCodes", selectedLanguageCodes);
        account.put("useLanguageFilter", true);

        // Save the user in the background
        account.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // The wait view is dismissed before either outcome is handled, so it never stays
                // up after the save returns.
                waitView.dismiss();
                if (e == null) {
                    // The session's current user is refreshed with the saved account only after
                    // the server accepted the save.
                    CurrentUser.set(account, account.getObjectId());

                    Analytics.trackInitialLanguagesSaved();
                    Analytics.trackLanguageFilterEnabled();

                    // Navigate to the next onboarding screen
                    ActivityNavigator.openActivityWithFlag(SelectInitialLanguagesActivity.this,
                            OnboardingFindFriendsPromptActivity.class, true);
                } else {
                    // On failure the selection is kept on screen, so the user can tap Proceed
                    // again.
                    ParseErrorFormatter formatter = new ParseErrorFormatter(SelectInitialLanguagesActivity.this, e);
                    DialogUtils.showAlert(SelectInitialLanguagesActivity.this, formatter.getMessageResId());
                }
            }
        });
    }
}
