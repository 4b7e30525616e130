/*
 * Language picker for a circle, built on LanguagePickerAbstractActivity. onCreate preselects a
 * language from the current user's filters, loads all languages and sorts them by name, sets up
 * the list, and then runs onSelectionChanged once so the footer reflects the preselection.
 */
package me.velvilio.velvilio.ui.circles.settings;

import org.apache.commons.collections4.CollectionUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.data.realm.CachedUser;
import app.language.Language;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.settings.languages.common.LanguagePickerAbstractActivity;

public class SetCircleLanguageActivity extends LanguagePickerAbstractActivity {

    @Override
    public void onSelectionChanged() {
        // With at least one code selected, the footer names only the first selected language,
        // inserted into all three placeholders of the format string. With none selected, the
        // footer is left as it was.
        if (!this.selectedLanguageCodes.isEmpty()) {
            String languageName = Language.fromCodes(this.selectedLanguageCodes).get(0).displayName;
            mFooterTextView.setText(String.format(getResources().getString(R.string._CircleSettings_ChooseCircleLanguageFooterText), languageName, languageName, languageName));

            mFooterTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preselect the user's language when nothing is selected yet.
        if (CollectionUtils.isEmpty(this.selectedLanguageCodes)) {
            // The default filter code takes priority. Otherwise a language is chosen only when the
            // user has exactly one filter code, so zero or several codes leave the selection
            // empty.
            if (!TextUtils.isEmpty(CachedUser.getCurrentUser().getDefaultLanguageFilterCode())) {
                this.selectedLanguageCodes.add(new Language(CachedUser.getCurrentUser().getDefaultLanguageFilterCode()).code);
            } else {
                List<String> languageCodes = CachedUser.getCurrentUser().getLanguageFilterCodes();
                if (languageCodes.size() == 1) {
                    this.selectedLanguageCodes.add(new Language(languageCodes.get(0)).code);
                }
            }
        }

        // Sorted in place before the list is set up.
        this.languages = Language.loadAll();
        Language.sortByName(this.languages);

        setupRecyclerView(false);

        onSelectionChanged();
    }
}
