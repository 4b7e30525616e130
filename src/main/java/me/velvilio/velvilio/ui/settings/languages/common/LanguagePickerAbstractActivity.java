/*
 * Base screen for choosing one language from a list and returning its code to the activity that
 * launched it. onCreate reads the preselected code, the default code and the postAfterSelection
 * flag from the launching intent. A subclass must fill languages before calling setupRecyclerView;
 * taps then arrive through onPositionSelected. The choice lives in selectedLanguageCodes, which
 * holds zero or one code and is the list handed to the adapter. The right toolbar item is enabled
 * only when the chosen code differs from the one passed in, and tapping it returns that code with
 * RESULT_OK.
 */
package me.velvilio.velvilio.ui.settings.languages.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.language.Language;
import app.ui.base.BaseActivity;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.ui.language.adapter.LanguageListAdapter;

import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;

public abstract class LanguagePickerAbstractActivity extends BaseActivity.ToolbarActivity implements PositionCallback {
    public String selectedLanguageCode;
    public String defaultLanguageCode;
    /**
     * Holds zero or one code; onPositionSelected clears and refills this same list object rather
     * than assigning a new one, and it is the list passed to the adapter.
     */
    public List<String> selectedLanguageCodes;
    public boolean postAfterSelection;
    public List<Language> languages;
    public TextView mFooterTextView;
    public TextView mSetDefaultTextView;
    public ProgressBar mSetDefaultProgressBar;
    public MenuItem rightMenuItem;
    public LanguageListAdapter languageAdapter;

    /**
     * Invoked after a tap has replaced the selection, before the toolbar item and the list are
     * refreshed.
     */
    public abstract void onSelectionChanged();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages_pick_language);
        ButterKnife.bind(this);

        // Set the toolbar
        initToolbar();

        // Set activity title
        setTitleRes(R.string._Language_PickLanguage);

        /* Use the language code passed by the caller to make the selection early on */
        selectedLanguageCode = getIntent().getStringExtra("selectedLanguageCode");
        defaultLanguageCode = getIntent().getStringExtra("defaultLanguageCode");
        selectedLanguageCodes = new ArrayList<>();
        // A missing or empty code leaves the list empty, so the toolbar item stays disabled until
        // the user taps a row.
        if (!TextUtils.isEmpty(selectedLanguageCode)) {
            selectedLanguageCodes.add(selectedLanguageCode);
        }

        // Defaults to false when the caller did not set it; it picks the toolbar label and is
        // echoed back in the result intent.
        postAfterSelection = getIntent().getBooleanExtra("postAfterSelection", false);

        /* Update the right toolbar item accordingly */
        updateMenuItemEnabled();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reference the menu resource file
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);

        /* Get the right toolbar item and customize it */
        rightMenuItem = menu.findItem(R.id.menuItemRight);
        // The same item reads as a post action when the caller asked to post after selection,
        // otherwise as a plain confirmation.
        rightMenuItem.setTitle(getResources().getString(postAfterSelection ? R.string._CreatePost_Post : R.string._OK));

        // onCreate ran before the menu existed, so its update found rightMenuItem null and did
        // nothing; the enabled state is applied here instead.
        updateMenuItemEnabled();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuItemRight) {
            // Pass the selected language code back to the caller
            Intent intent = new Intent();
            // Index 0 exists here because the item is enabled only while the list holds exactly
            // one code.
            intent.putExtra("selectedLanguageCode", selectedLanguageCodes.get(0));
            intent.putExtra("postAfterSelection", postAfterSelection);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        // Returns true for every item, including ones other than the right toolbar item.
        return true;
    }

    /**
     * languages must already be set, because the adapter is built from it together with the shared
     * selection list and the default code.
     */
    public void setupRecyclerView(boolean showFriendCounts) {
        // Set RecyclerView adapter
        languageAdapter  = new LanguageListAdapter(this, languages, selectedLanguageCodes, true, false, defaultLanguageCode, showFriendCounts);

        // Set RecyclerView
        RecyclerView recyclerView = findViewById(R.id.languagesRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(languageAdapter);
        // Set LayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0F, false, false));

        // Disable RecyclerView animation
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turning off change animations stops every row from animating when the whole list is
        // redrawn after each tap.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public void onPositionSelected(int position) {
        // The position indexes languages directly, so adapter rows must line up one to one with
        // this list.
        Language language = this.languages.get(position);
        // This local shadows the field, so the field keeps the code the caller passed in, which
        // updateMenuItemEnabled compares against.
        String selectedLanguageCode = language.code;

        // Clearing before adding keeps the picker single-choice: each tap replaces the previous
        // code.
        this.selectedLanguageCodes.clear();
        this.selectedLanguageCodes.add(selectedLanguageCode);

        // Notify the subclass
        onSelectionChanged();

        updateMenuItemEnabled();

        // Update the RecyclerView
        languageAdapter.notifyDataSetChanged();
    }

    public final void updateMenuItemEnabled() {
        if (rightMenuItem != null) {
            // Example: opened with "en", tapping "en" again leaves the item disabled, while
            // tapping "fr" enables it.
            rightMenuItem.setEnabled(this.selectedLanguageCodes.size() == 1 && !this.selectedLanguageCodes.get(0).equals(this.selectedLanguageCode));
        }
    }
}
