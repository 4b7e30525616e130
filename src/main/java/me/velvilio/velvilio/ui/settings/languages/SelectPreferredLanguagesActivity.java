/*
 * Shows every known language, sorted by name with member counts refreshed, and lets the user
 * toggle which ones they prefer, starting from the "selectedLanguageCodes" extra. The
 * "defaultLanguageCode" extra marks a language that cannot be deselected. Row taps arrive through
 * onPositionSelected, which edits selectedCodes and keeps the OK item enabled only while that list
 * is non-empty. OK returns the list under the same extra name with RESULT_OK.
 */
package me.velvilio.velvilio.ui.settings.languages;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.helpers.AppUtils;
import app.language.Language;
import app.ui.base.BaseActivity;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.ui.language.adapter.LanguageListAdapter;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;

public class SelectPreferredLanguagesActivity extends BaseActivity.ToolbarActivity implements PositionCallback {

    public LanguageListAdapter adapter;
    public List<Language> languages;
    /**
     * The list read from the intent and edited in place; the same instance is passed to the
     * adapter and returned as the result.
     */
    public List<String> selectedCodes;
    public String defaultCode;
    public MenuItem doneMenuItem;

    @Override
    public void onPositionSelected(int position) {
        String code = languages.get(position).code;
        // Tapping the default language only shows a toast, so the default is never removed here.
        if (code.equals(defaultCode)) {
            AppUtils.showToastResId(R.string._Language_CannotDeselectDefaultPostLanguageAlert);
        } else if (selectedCodes.contains(code)) { // If language is already selected, remove it from the selection
            selectedCodes.remove(code);
        } else {
            selectedCodes.add(code);
        }
        doneMenuItem.setEnabled(!selectedCodes.isEmpty());
        // Rebinds just the tapped row.
        adapter.notifyItemRangeChanged(position, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages_select_preferred);

        initToolbar();
        setTitleRes(R.string._Language_SelectLanguages);

        languages = Language.loadAll();
        Language.sortByName(languages);
        for (Language language : languages) {
            language.updateMemberCount();
        }

        selectedCodes = getIntent().getStringArrayListExtra("selectedLanguageCodes");
        defaultCode = getIntent().getStringExtra("defaultLanguageCode");
        adapter = new LanguageListAdapter(this, languages, selectedCodes, true, true, defaultCode, true);
        RecyclerView languagesRecyclerView = findViewById(R.id.languagesRecyclerView);
        languagesRecyclerView.setHasFixedSize(true);
        languagesRecyclerView.setAdapter(adapter);
        languagesRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        languagesRecyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0F, false, false));
        RecyclerView.ItemAnimator animator = languagesRecyclerView.getItemAnimator();
        // Turning off change animations keeps the rebound row from cross-fading on each toggle.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        doneMenuItem = menu.findItem(R.id.menuItemRight);
        doneMenuItem.setTitle(getResources().getString(R.string._OK));
        // The menu is created after onCreate, so its initial enabled state is set here from the
        // incoming selection.
        doneMenuItem.setEnabled(!selectedCodes.isEmpty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuItemRight) {
            Intent data = new Intent();
            // The cast holds because selectedCodes came from getStringArrayListExtra.
            data.putStringArrayListExtra("selectedLanguageCodes", (ArrayList<String>)selectedCodes);
            setResult(RESULT_OK, data);
            finish();
        }
        return true;
    }

}
