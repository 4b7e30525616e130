/*
 * Edits text received in the initialText extra and returns it in the text extra with RESULT_OK.
 * onCreate fills the editor, appends a length filter and attaches a watcher. The watcher and
 * onCreateOptionsMenu both call refreshDoneButton, which enables OK only while the text differs
 * from initialText. Leaving by the toolbar back button or the back key goes through
 * confirmDiscard, which asks before dropping changed text.
 */
package me.velvilio.velvilio.ui.create_post;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import app.ui.base.BaseActivity;
import app.helpers.AppUtils;
import app.realm.migration.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.velvilio.velvilio.R;

public class TextEditorActivity extends BaseActivity.ToolbarActivity {

  public MenuItem saveMenuItem;
  public EditText textEditor;
  public String initialText;

  /**
   * Hides the keyboard and clears focus first, then finishes at once if the text equals
   * initialText, or asks before leaving if it differs.
   */
  public final void confirmDiscard() {
    ViewUtils.hideKeyboard(textEditor);
    textEditor.clearFocus();
    if (!textEditor.getText().toString().equals(initialText)) {
      AppUtils.showConfirmAlert(
          this,
          R.string._CreatePost_CancelEditingConfirmation,
          R.string._Leave,
          R.string._Stay,
          (dialog, which) -> finish());
    } else {
      finish();
    }
  }

  public final void refreshDoneButton() {
    // saveMenuItem stays null until onCreateOptionsMenu runs, so earlier changes are skipped here
    // and picked up by the call made there.
    if (saveMenuItem != null) {
      saveMenuItem.setEnabled(!textEditor.getText().toString().equals(initialText));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_create_post_text_editor);

    // Setup top toolbar
    initToolbarWithListener(view -> {
      // When user clicks on back button
      confirmDiscard();
    });
    setTitleRes(R.string._CreatePost_VelvilioWriter);

    textEditor = findViewById(R.id.wordsEditText);

    // Initial text passed from the parent activity?
    Intent intent = getIntent();
    this.initialText = intent.getStringExtra("initialText");
    if (!TextUtils.isEmpty(this.initialText)) {
      // The text is set before the watcher is attached, so this initial fill does not trigger
      // refreshDoneButton.
      textEditor.setText(this.initialText);
    }

    // Set max length for the message edit text
    List<InputFilter> inputFilterList = new ArrayList<>(Arrays.asList(textEditor.getFilters()));
    // Existing filters are kept, and a LengthFilter is appended that caps the character count at
    // the KCMaxWordsLength integer.
    inputFilterList.add(new InputFilter.LengthFilter(getResources().getInteger(R.integer.KCMaxWordsLength)));
    InputFilter[] inputFilters = inputFilterList.toArray(new InputFilter[0]);
    textEditor.setFilters(inputFilters);

    // React to text change in the edit text
    textEditor.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        refreshDoneButton();
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);

    this.saveMenuItem = menu.findItem(R.id.menuItemRight);
    this.saveMenuItem.setTitle(getResources().getString(R.string._OK));
    // Update done button's enabled state
    refreshDoneButton();

    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      confirmDiscard();
      // Returning false without calling super means the back key finishes the activity only
      // through confirmDiscard.
      return false;
    }
    return super.onKeyDown(keyCode, keyEvent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menuItemRight) {
      // Done button
      // Hide the keyboard if not already
      ViewUtils.hideKeyboard(textEditor);
      textEditor.clearFocus();
      // Pass back the post message
      Intent result = new Intent();
      // The returned text is the editor content as typed, and it may be empty.
      result.putExtra("text", textEditor.getText().toString());
      setResult(RESULT_OK, result);
      finish();
    }
    // Returns true for every item, so no menu item reaches the superclass handler.
    return true;
  }
}
