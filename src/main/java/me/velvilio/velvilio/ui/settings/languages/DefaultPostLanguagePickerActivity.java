/*
 * Lets the user pick one language as the default for new posts, from the codes passed in the
 * "languageCodes" extra. onCreate loads those languages, refreshes their member counts and builds
 * the list. It then runs onSelectionChanged once, so a language that is already selected shows the
 * footer at once.
 */
package me.velvilio.velvilio.ui.settings.languages;

import android.os.Bundle;
import android.view.View;

import app.language.Language;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.settings.languages.common.LanguagePickerAbstractActivity;

public class DefaultPostLanguagePickerActivity extends LanguagePickerAbstractActivity {

    @Override
    public void onSelectionChanged() {
        if (!selectedLanguageCodes.isEmpty()) {
            // Only the first selected code is used, and its name fills both placeholders of the
            // footer string.
            String selectedLanguageDisplayName = Language.fromCodes(selectedLanguageCodes).get(0).displayName;
            mFooterTextView.setText(String.format(getResources().getString(R.string._Language_SetDefaultPostLanguage), selectedLanguageDisplayName, selectedLanguageDisplayName));
            mFooterTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        languages = Language.fromCodes(getIntent().getStringArrayListExtra("languageCodes"));
        // An empty result leaves nothing to pick, so the screen closes at once.
        if (CollectionUtils.isEmpty(languages)) {
            finish();
            return;
        }

        for (Language language : languages) {
            language.updateMemberCount();
        }

        setupRecyclerView(true);

        onSelectionChanged();
    }
}
