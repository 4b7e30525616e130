/*
 * Edits a block of text passed in as "initialText" and returns the edited text as "text" with
 * RESULT_OK when the toolbar button is tapped. The button is enabled only while the text differs
 * from the initial text, and leaving through navigation with such differences asks for
 * confirmation first. A length filter is appended to whatever input filters the editor already
 * has.
 */
package me.velvilio.velvilio.ui.create_posts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.utils.DialogUtils;
import me.velvilio.velvilio.common.utils.ViewUtils;
import app.ui.base.BaseActivity;

public class TextEditorActivity extends BaseActivity {

    private EditText textEditor;
    private String initialText;

    private MenuItem doneMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_post_text_editor);

        setNavigationClickListener(view -> onCancelButtonClick());
        setToolbarTitle(R.string._CreatePosts_VelvilioWriter);

        textEditor = (EditText) findViewById(R.id.wordsEditText);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            initialText = extras.getString("initialText");
            if (!TextUtils.isEmpty(initialText)) {
                textEditor.setText(initialText);
            }
        }
        // Normalized to empty so hasChanges can compare without a null check; missing extras and a
        // missing key both mean starting from empty.
        if (initialText == null) initialText = "";

        // Appended rather than replacing the array, so filters already on the view keep working;
        // the limit counts characters, taken from a resource.
        List<InputFilter> currentFilters = new ArrayList<>(Arrays.asList(textEditor.getFilters()));
        currentFilters.add(new InputFilter.LengthFilter(getResources().getInteger(R.integer.KCMaxWordsLength)));
        InputFilter[] filters = currentFilters.toArray(new InputFilter[currentFilters.size()]);
        textEditor.setFilters(filters);

        textEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-evaluates whether the button can be tapped.
                updateDoneEnabled();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        doneMenuItem = menu.findItem(R.id.menuItemRight);
        doneMenuItem.setTitle(getResources().getString(R.string._OK));
        updateDoneEnabled();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other menu item is consumed with no action.
        if (item.getItemId() != R.id.menuItemRight) return true;

        ViewUtils.hideKeyboard(textEditor);
        textEditor.clearFocus();

        Intent intent = new Intent();
        intent.putExtra("text", textEditor.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }

    private void onCancelButtonClick() {
        ViewUtils.hideKeyboard(textEditor);
        textEditor.clearFocus();
        if (hasChanges()) {
            // Only the Leave action finishes; Stay keeps the editor open with its text.
            DialogUtils.showConfirmation(this, R.string._CreatePosts_CancelEditingConfirmation, R.string._Leave, R.string._Stay, (dialog, which) -> {
                finish();
            });
        } else {
            finish();
        }
    }

    private void updateDoneEnabled() {
        // The menu may not exist yet when the first text change arrives, so the null check is
        // needed.
        if (doneMenuItem != null) {
            doneMenuItem.setEnabled(hasChanges());
        }
    }

    private boolean hasChanges() {
        // Typing and then deleting back to the initial text counts as no change.
        return !initialText.equals(textEditor.getText().toString());
    }
}
