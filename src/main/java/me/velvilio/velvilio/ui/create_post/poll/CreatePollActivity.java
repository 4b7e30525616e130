/*
 * Lets the user write or edit a poll question and a reorderable list of options, then returns them
 * to the caller as an activity result. onCreate reads the question, the options and two flags from
 * the starting Intent, then sets up the question field, the options list and the two switch rows.
 * The OK item validates and returns the poll, while Back goes through confirmExit. pollQuestion
 * and pollOptions are the shared state, and the question is re-read from the EditText by each of
 * confirmExit, updateDoneButtonState and the OK handler before use.
 */
package me.velvilio.velvilio.ui.create_post.poll;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.helpers.AppUtils;
import app.createpost.poll.PollQuestionWatcher;
import app.createpost.poll.ReorderablePollOptionAdapter;
import app.ui.base.BaseActivity;
import app.news.list.ItemCallback;
import app.news.list.reorder.ReorderableItemTouchCallback;
import app.ui.settings.SettingViewHolder;
import app.language.DeepLinkRoute;
import app.realm.migration.ViewUtils;
import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiEditText;

public class CreatePollActivity extends BaseActivity.ToolbarActivity implements ItemCallback {
  public EmojiEditText mPollQuestionEditText;
  public TextView mPollQuestionCharactersLeftTextView;
  public ImageButton mAddPollOptionsImageButton;

  /**
   * Holds the options as typed, blank entries included. onCreate ensures at least one entry, and
   * the add button appends blanks that are filtered out only when the result is built.
   */
  public List<String> pollOptions;
  public ReorderablePollOptionAdapter pollOptionsAdapter;
  public String pollQuestion;
  /**
   * Both flags are flipped on every switch callback rather than copied from isChecked.
   */
  public boolean allowsMultipleSelection = false;
  public boolean isAnonymous = false;
  /**
   * Stays null until onCreateOptionsMenu runs, which is why updateDoneButtonState checks it before
   * use.
   */
  public MenuItem doneMenuItem;

  /**
   * Finishes at once when nothing was typed, and otherwise asks first. The form counts as touched
   * if the trimmed question is non-empty or any option has any character, so an option holding
   * only a space also brings up the dialog.
   */
  public final void confirmExit() {
    ViewUtils.hideKeyboard(mPollQuestionEditText);
    mPollQuestionEditText.clearFocus();

    this.pollQuestion = (mPollQuestionEditText.getText() != null ? mPollQuestionEditText.getText().toString().trim() : "");

    boolean isEmpty = this.pollQuestion.isEmpty();
    // Check if poll options is non-empty
    if (isEmpty) {
      for (String pollOption : pollOptions) {
        if (!pollOption.isEmpty()) {
          isEmpty = false;
          break;
        }
      }
    }

    if (!isEmpty) {
      AppUtils.showConfirmationDialog(this, R.string._CreatePost_CancelEditingConfirmation, R.string._Leave, R.string._Stay, (dialog, which) -> finish());

      return;
    }

    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_create_poll);
    ButterKnife.bind(this);
    initToolbarWithListener(v -> confirmExit());

    // Bind other views
    final Button deleteButton = (Button) findViewById(R.id.deleteButton);

    // Read poll input from the activity's parameters
    Intent intent = getIntent();
    // These extra keys match the ones setPollResult writes, so a poll returned earlier can be
    // passed back in for editing.
    this.pollQuestion = intent.getStringExtra("pollQuestion");
    this.pollOptions = intent.getStringArrayListExtra("pollOptionTexts");
    this.allowsMultipleSelection = (intent.getBooleanExtra("pollAllowsMultipleSelection", false));
    this.isAnonymous = (intent.getBooleanExtra("pollIsAnonymous", false));

    if (this.pollQuestion == null) this.pollQuestion = "";
    // No options means a new poll, so one blank row is seeded and the delete button is hidden.
    // Otherwise the screen edits an existing poll and shows a red rounded delete button.
    if (CollectionUtils.isEmpty(this.pollOptions)) {
      setTitleRes(R.string._CreatePost_AddPoll);

      this.pollOptions = new ArrayList<>();
      this.pollOptions.add("");

      deleteButton.setVisibility(View.GONE);
    } else {
      setTitleRes(R.string._CreatePost_EditPoll);

      ViewUtils.setRoundedBackground(deleteButton, R.color.DARK_RED_COLOR_990000, 8.0f);
    }

    if (!TextUtils.isEmpty(this.pollQuestion)) {
      mPollQuestionEditText.setText(this.pollQuestion);
    }

    // Allow only the maximum alloweed # of character in the poll question EditText
    List<InputFilter> filterList = new ArrayList<>(Arrays.asList(mPollQuestionEditText.getFilters()));
    // The length cap is appended to the field's existing filters, because setFilters replaces the
    // whole array and would otherwise drop them.
    filterList.add(new InputFilter.LengthFilter(getResources().getInteger(R.integer.KCMaxPollQuestionLength)));

    InputFilter[] newFilters = new InputFilter[filterList.size()];
    filterList.toArray(newFilters);

    mPollQuestionEditText.setFilters(newFilters);
    mPollQuestionEditText.addTextChangedListener(new PollQuestionWatcher(this));

    updateCharactersLeft();

    mAddPollOptionsImageButton.setOnClickListener(v -> {
      pollOptions.add("");

      pollOptionsAdapter.itemCount = pollOptions.size();
      pollOptionsAdapter.notifyDataSetChanged();
    });

    // The adapter is created after the click listener, which works because the listener reads
    // pollOptionsAdapter only when clicked.
    this.pollOptionsAdapter = new ReorderablePollOptionAdapter(this, this.pollOptions);

    RecyclerView pollOptionsRecyclerView = (RecyclerView) findViewById(R.id.pollOptionsRecyclerView);
    pollOptionsRecyclerView.setHasFixedSize(true);
    pollOptionsRecyclerView.setAdapter(pollOptionsAdapter);
    pollOptionsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

    ReorderableItemTouchCallback callback = new ReorderableItemTouchCallback(pollOptionsAdapter, true, false, false);
    new ItemTouchHelper(callback).attachToRecyclerView(pollOptionsRecyclerView);

    // Setup other features
    DeepLinkRoute route = new DeepLinkRoute(getString(R.string._CreatePoll_AllowMultipleSelectionTitle), getString(R.string._CreatePoll_AllowMultipleSelectionSubtitle), this.allowsMultipleSelection);
    SettingViewHolder.SubtitleSwitchViewHolder settingViewHolder = new SettingViewHolder.SubtitleSwitchViewHolder(findViewById(R.id.rowForAllowMultipleSelection));
    settingViewHolder.setSwitchListener(isChecked -> this.allowsMultipleSelection = !this.allowsMultipleSelection);
    settingViewHolder.bind(route, 0);
    // Show the row's separator
    if (settingViewHolder.separator != null) settingViewHolder.separator.setVisibility(View.VISIBLE);

    route = new DeepLinkRoute(getString(R.string._CreatePoll_AnonymousPollTitle), getString(R.string._CreatePoll_AnonymousPollSubtitle), this.isAnonymous);
    settingViewHolder = new SettingViewHolder.SubtitleSwitchViewHolder(findViewById(R.id.rowForAnonymousPoll));
    settingViewHolder.setSwitchListener(isChecked -> this.isAnonymous = !this.isAnonymous);
    settingViewHolder.bind(route, 1);

    // The OK item may not exist yet here, so this call can only set the add button's state.
    // onCreateOptionsMenu calls it again once the item exists.
    updateDoneButtonState();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();

    inflater.inflate(R.menu.menu_toolbar_right, menu);

    doneMenuItem = menu.findItem(R.id.menuItemRight);
    doneMenuItem.setTitle(getResources().getString(R.string._OK));

    updateDoneButtonState();

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // On OK the checks run in order: an empty trimmed question, then no non-empty option, then a
    // single option in an anonymous poll. Each failure shows an error and keeps the screen open.
    // Otherwise only non-empty options are returned, so ["Yes", "", "No"] comes back as ["Yes",
    // "No"].
    switch (item.getItemId()) {
      case R.id.menuItemRight: {
        ViewUtils.hideKeyboard(mPollQuestionEditText);
        mPollQuestionEditText.clearFocus();

        this.pollQuestion = (mPollQuestionEditText.getText() != null ? mPollQuestionEditText.getText().toString().trim() : "");

        if (this.pollQuestion.isEmpty()) {
          AppUtils.showErrorDialog(this, R.string._CreatePoll_PollQuestionEmptyError);
        } else {
          boolean hasPollOption = false;
          ArrayList<String> nonEmptyPollOptions = new ArrayList<>();
          for (String pollOption : this.pollOptions) {
            if (!TextUtils.isEmpty(pollOption)) {
              hasPollOption = true;

              nonEmptyPollOptions.add(pollOption);
            }
          }

          if (!hasPollOption) {
            AppUtils.showErrorDialog(this, R.string._CreatePoll_AllPollOptionsEmptyError);
          } else if (nonEmptyPollOptions.size() == 1 && this.isAnonymous) {
            AppUtils.showErrorDialog(this, R.string._CreatePoll_SingleOptionAnonymousPollError);
          } else {
            setPollResult(nonEmptyPollOptions);
          }
        }
        break;
      }
    }

    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK: {
        confirmExit();

        // super is skipped for Back, so the default handling does not finish the activity, and
        // confirmExit alone decides.
        return false;
      }

      default: {
        return super.onKeyDown(keyCode, event);
      }
    }
  }

  /* App logics */
  public void onDeleteButtonClick(View view) {
    ViewUtils.hideKeyboard(mPollQuestionEditText);
    mPollQuestionEditText.clearFocus();

    // Confirming returns RESULT_OK with an empty question and an empty option list, while both
    // flags keep their current values.
    AppUtils.showConfirmationDialog(this, R.string._CreatePost_DeletePollConfirmation, R.string._Delete, R.string._CreatePost_KeepPoll, (dialog, which) -> {
      this.pollQuestion = "";

      setPollResult(new ArrayList<>());
    });
  }

  /**
   * The argument is the option list to return, not the field pollOptions, so each caller passes
   * either the filtered list or an empty one. pollQuestion must already hold the question to send.
   */
  public final void setPollResult(ArrayList<String> pollOptions) {
    // Prepare result
    Intent intent = new Intent();
    intent.putExtra("pollQuestion", this.pollQuestion);
    intent.putStringArrayListExtra("pollOptionTexts", pollOptions);
    intent.putExtra("pollAllowsMultipleSelection", this.allowsMultipleSelection);
    intent.putExtra("pollIsAnonymous", this.isAnonymous);

    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  public final void updateCharactersLeft() {
    // Counts the raw, untrimmed text length against the limit and clamps the result at zero. With
    // a limit of 100 and 30 characters typed it shows 70, and the plural form is chosen by that
    // same number.
    int charactersLeft = Math.max(0, getResources().getInteger(R.integer.KCMaxPollQuestionLength) - (mPollQuestionEditText.getText() != null ? mPollQuestionEditText.getText().length() : 0));

    mPollQuestionCharactersLeftTextView.setText(getResources().getQuantityString(R.plurals._CreatePoll_PollQuestionCharactersCounter, charactersLeft, charactersLeft));
  }

  public final void updateDoneButtonState() {
    // The add button stays enabled while there are fewer options than the per-post maximum.
    ViewUtils.setEnabledWithAlpha(mAddPollOptionsImageButton, pollOptions.size() < getResources().getInteger(R.integer.KCMaxPollOptionsPerPost));

    this.pollQuestion = (mPollQuestionEditText.getText() != null ? mPollQuestionEditText.getText().toString().trim() : "");

    // Count the valid poll options
    int validPollOptionCount = 0;

    // Options are counted only when the question is non-empty, so a blank question keeps OK
    // disabled. With a minimum of 2, question "Lunch?" and options ["Pizza", ""] give a count of
    // 1, and OK stays disabled.
    if (!TextUtils.isEmpty(this.pollQuestion)) {
      for (String pollOption : this.pollOptions) {
        if (!TextUtils.isEmpty(pollOption)) {
          validPollOptionCount++;
        }
      }
    }

    if (this.doneMenuItem != null) {
      this.doneMenuItem.setEnabled(validPollOptionCount >= getResources().getInteger(R.integer.KCMinPollOptionsPerPost));
    }
  }

  /* Overridden methods */
  @Override
  public void onItemSelected(Object obj) {
    // Each time the ItemCallback fires, the OK and add-button states are recomputed.
    updateDoneButtonState();
  }

  // Hide the keyboard / clear focus when the user taps anywhere else
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // On a finger-down outside the focused question field, focus is cleared and the keyboard is
    // hidden. The event is still passed to super, so the tapped view still receives it.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (mPollQuestionEditText.hasFocus()) {
        Rect outRect = new Rect();
        mPollQuestionEditText.getGlobalVisibleRect(outRect);

        if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
          mPollQuestionEditText.clearFocus();

          ViewUtils.hideKeyboard(mPollQuestionEditText);
        }
      }
    }

    return super.dispatchTouchEvent(event);
  }

  public static void refreshCharactersLeft(CreatePollActivity activity) {
    activity.updateCharactersLeft();
  }
}
