/*
 * Lets the user compose a new poll or edit an existing one, then returns it to the caller as
 * result extras. The poll has a question, a reorderable list of option texts and two toggles.
 * onCreate reads the same four extra keys that returnResult writes, so a poll passed in comes back
 * in the same shape. The add button, the adapter and the validation all share the one pollOptions
 * list. Question edits and onPollOptionsChanged both lead to updateState, which enables the done
 * item and shows or hides the add button. Done validates the poll before returning it, delete
 * returns an empty poll, and cancel asks for confirmation only when something was typed.
 */
package me.velvilio.velvilio.ui.create_posts.poll;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.utils.DialogUtils;
import me.velvilio.velvilio.common.utils.ViewUtils;
import me.velvilio.velvilio.model.settings.CircleSetting;
import app.ui.base.BaseActivity;
import me.velvilio.velvilio.ui.general.recycler_view.ItemSelectionListener;
import me.velvilio.velvilio.ui.general.recycler_view.OnItemsChangedListener;
import me.velvilio.velvilio.ui.general.recycler_view.touch.DragAndSwipeCallback;
import me.velvilio.velvilio.ui.settings.adapter.viewholder.ToggleRowViewHolder;

public class CreatePollsActivity extends BaseActivity implements OnItemsChangedListener {

	/**
	 * Stays null until onCreateOptionsMenu runs, which can be after onCreate's own updateState
	 * call, so updateState checks it for null and the menu callback calls updateState again.
	 */
	private MenuItem doneMenuItem;
	EditText pollQuestionEditText;
	private TextView charactersLeftTextView;
	private ImageButton addOptionButton;
	private String pollQuestion;
	/**
	 * The same list instance is handed to PollOptionsAdapter, so the add button, the validation
	 * and the adapter all see one set of option texts.
	 */
	private List<String> pollOptions;
	private PollOptionsAdapter pollOptionsAdapter;
	/**
	 * These two flags are flipped on every row selection rather than read back from the toggle
	 * rows, and returnResult sends whatever they hold.
	 */
	private boolean allowsMultipleSelection = false;
	private boolean isAnonymous = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_poll);

		setOnCancelClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				onCancelButtonClick();
			}
		});

		Button deleteButton = (Button) findViewById(R.id.deleteButton);
		// Without extras the fields keep their defaults, so the question becomes "" below and the
		// options list stays null until the check that follows.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pollQuestion = extras.getString("pollQuestion");
			pollOptions = extras.getStringArrayList("pollOptionTexts");
			allowsMultipleSelection = extras.getBoolean("pollAllowsMultipleSelection", false);
			isAnonymous = extras.getBoolean("pollIsAnonymous", false);
		}
		if (pollQuestion == null) {
			pollQuestion = "";
		}
		// When this check on pollOptions holds, the screen is in add mode: it seeds one blank
		// option and hides delete. Otherwise it keeps the passed options and shows a rounded red
		// delete button.
		if (org.apache.commons.collections4.b_2.a(pollOptions)) {
			setTitleResource(R.string._CreatePosts_AddPoll);
			pollOptions = new ArrayList<String>();
			pollOptions.add("");  // Provide one blank poll option as default
			deleteButton.setVisibility(View.GONE); // Hide the delete button
		} else {
			setTitleResource(R.string._CreatePosts_EditPoll);
			ViewUtils.setRoundedBackground(deleteButton, R.color.DARK_RED_COLOR_990000, 8.0F);
		}

		// The question text is set before the watcher below is attached. If it were attached
		// earlier, setText would call updateCharactersLeft and updateState while
		// charactersLeftTextView and addOptionButton are still null.
		pollQuestionEditText = (EditText) findViewById(R.id.pollQuestionEditText);
		if (!TextUtils.isEmpty(pollQuestion)) {
			pollQuestionEditText.setText(pollQuestion);
		}
		// Limit the number of characters that can be entered for the poll question
		InputFilter[] filters = pollQuestionEditText.getFilters();
		// The length filter is appended to the field's existing filters rather than replacing
		// them, so filters set earlier keep working alongside the limit.
		List<InputFilter> filterList = new ArrayList<InputFilter>(Arrays.asList(filters));
		filterList.add(new InputFilter.LengthFilter(getResources().getInteger(R.integer.KCMaxPollQuestionLength)));
		filters = new InputFilter[filterList.size()];
		filterList.toArray(filters);
		pollQuestionEditText.setFilters(filters);
		// Use TextWatcher to filter out new line characters from input
		pollQuestionEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a single inserted character is examined, so this catches pressing Enter.
				// For example, Enter typed after "Lunch?" at start 6 rebuilds the text as "Lunch?"
				// without the newline, and the setText this causes re-enters the watcher without
				// matching.
				if (count == 1 && s.toString().indexOf("\n", start) == start) {
					// Trim the text and hide keyboard
					pollQuestionEditText.setText((s.subSequence(0, start).toString() + s.subSequence(start + 1, s.length())).trim());
					ViewUtils.hideKeyboard(pollQuestionEditText);
					pollQuestionEditText.clearFocus();
				}
			}

			@Override
			public final void afterTextChanged(Editable s) {
				// Runs after every edit, including the setText above, so the counter and the done
				// state always follow the current text.
				updateCharactersLeft();
				updateState();
			}

			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});

		charactersLeftTextView = (TextView) findViewById(R.id.pollQuestionCharactersLeftTextView);
		updateCharactersLeft();

		addOptionButton = (ImageButton) findViewById(R.id.addPollOptionsImageButton);
		addOptionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Append a blank option at the end of the list
				pollOptions.add("");
				// The adapter keeps its own itemCount, which has to be synced with the list before
				// it is notified, or the new row is not counted.
				pollOptionsAdapter.itemCount = pollOptions.size();
				pollOptionsAdapter.notifyItemsChanged();
			}
		});

		pollOptionsAdapter = new PollOptionsAdapter(this, pollOptions);
		RecyclerView pollOptionsRecyclerView = (RecyclerView) findViewById(R.id.pollOptionsRecyclerView);
		pollOptionsRecyclerView.setHasFixedSize(true);
		pollOptionsRecyclerView.setAdapter(pollOptionsAdapter);
		pollOptionsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		// Attach item touch handling
		DragAndSwipeCallback callback = new DragAndSwipeCallback(pollOptionsAdapter, false);
		android.support.v7.widget.a.a_2 helper = new android.support.v7.widget.a.a_2(callback);
		helper.a(pollOptionsRecyclerView);

		// Allow multiple selection switch
		CircleSetting allowMultipleSelectionSetting = new CircleSetting(getString(R.string._CreatePolls_AllowMultipleSelectionTitle), getString(R.string._CreatePolls_AllowMultipleSelectionSubtitle), allowsMultipleSelection);
		ToggleRowViewHolder allowMultipleSelectionRowViewHolder = new ToggleRowViewHolder(findViewById(R.id.rowForAllowMultipleSelection));
		allowMultipleSelectionRowViewHolder.setItemSelectionListener(new ItemSelectionListener() {
			@Override
			public final void onItemSelected(int position) {
				allowsMultipleSelection = !allowsMultipleSelection;
			}
		});
		// The positions 0 and 1 passed to bind are ignored by both listeners, which only toggle
		// their flag.
		allowMultipleSelectionRowViewHolder.bind(allowMultipleSelectionSetting, 0);
		allowMultipleSelectionRowViewHolder.showSeparator();

		// Anonymous poll switch
		CircleSetting anonymousPollSetting = new CircleSetting(getString(R.string._CreatePolls_AnonymousPollTitle), getString(R.string._CreatePolls_AnonymousPollSubtitle), isAnonymous);
		ToggleRowViewHolder anonymousPollRowViewHolder = new ToggleRowViewHolder(findViewById(R.id.rowForAnonymousPoll));
		anonymousPollRowViewHolder.setItemSelectionListener(new ItemSelectionListener() {
			@Override
			public final void onItemSelected(int position) {
				isAnonymous = !isAnonymous;
			}
		});
		anonymousPollRowViewHolder.bind(anonymousPollSetting, 1);

		// All views are assigned by now, so this sets the add button for the seeded or passed
		// options. The done item is handled once the menu exists.
		updateState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
		doneMenuItem = menu.findItem(R.id.menuItemRight);
		doneMenuItem.setTitle(getResources().getString(R.string._OK));
		updateState();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Checks run in order: empty trimmed question, then no non-empty options, then a
			// single option on an anonymous poll. Only if all pass is the poll returned. For
			// example, options ["Yes", "", "No"] return ["Yes", "No"], because TextUtils.isEmpty
			// drops only empty strings, not whitespace.
			case R.id.menuItemRight: {
				// Hide keyboard
				ViewUtils.hideKeyboard(pollQuestionEditText);
				pollQuestionEditText.clearFocus();

				pollQuestion = pollQuestionEditText.getText().toString().trim();
				if (pollQuestion.isEmpty()) {
					DialogUtils.showMessage(this, R.string._CreatePolls_PollQuestionEmptyError);
				} else {
					// Collect the non-empty poll options
					ArrayList<String> nonEmptyOptions = new ArrayList<String>();
					String pollOption;
					for (Iterator<String> itr = pollOptions.iterator(); itr.hasNext(); ) {
						pollOption = itr.next();
						if (!TextUtils.isEmpty(pollOption)) {
							nonEmptyOptions.add(pollOption);
						}
					}
					if (nonEmptyOptions.isEmpty()) {
						DialogUtils.showMessage(this, R.string._CreatePolls_AllPollOptionsEmptyError);
					} else if (nonEmptyOptions.size() == 1 && isAnonymous) {
						DialogUtils.showMessage(this, R.string._CreatePolls_SingleOptionAnonymousPollError);
					} else {
						returnResult(nonEmptyOptions);
					}
				}
				return true;
			}
			default:
				// Every other item is reported as handled without any action.
				return true;
		}
	}

	private void onCancelButtonClick() {
		// Hide keyboard
		ViewUtils.hideKeyboard(pollQuestionEditText);
		pollQuestionEditText.clearFocus();

		// Only the trimmed question and the option texts count as changes, so flipping a toggle
		// alone closes the screen without asking.
		boolean dataChanged = true;

		// Check to see if any updates were made
		pollQuestion = pollQuestionEditText.getText().toString().trim();
		if (!pollQuestion.isEmpty()) {
			dataChanged = true;
		} else {
			dataChanged = false;
			for (String pollOption : pollOptions) {
				if (!pollOption.isEmpty()) {
					dataChanged = true;
					break;
				}
			}
		}

		if (dataChanged) {
			DialogUtils.showConfirmation(this, R.string._CreatePosts_CancelEditingConfirmation, R.string._Leave, R.string._Stay, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		} else {
			finish();
		}
	}

	/**
	 * Both done and delete end here, so deletion also reaches the caller as RESULT_OK,
	 * distinguished only by its contents.
	 */
	private void returnResult(ArrayList<String> nonEmptyOptions) {
		// Pass the updated poll back to the caller
		Intent result = new Intent();
		result.putExtra("pollQuestion", pollQuestion);
		result.putStringArrayListExtra("pollOptionTexts", nonEmptyOptions);
		result.putExtra("pollAllowsMultipleSelection", allowsMultipleSelection);
		result.putExtra("pollIsAnonymous", isAnonymous);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	@Override
	public final void onPollOptionsChanged(Object data) {
		updateState();
	}

	/**
	 * The add button shows while the option count is below KCMaxPollOptionsPerPost. For example,
	 * with a maximum of 10 it hides once the tenth row exists. Done is enabled only for a
	 * non-empty trimmed question with at least KCMinPollOptionsPerPost non-empty options. The
	 * method also overwrites the pollQuestion field as a side effect.
	 */
	final void updateState() {
		boolean enabled = false;

		// Show or hide add poll option button
		ViewUtils.setVisible(addOptionButton, pollOptions.size() < getResources().getInteger(R.integer.KCMaxPollOptionsPerPost));

		pollQuestion = pollQuestionEditText.getText().toString().trim();
		if (!TextUtils.isEmpty(pollQuestion)) {
			int validOptionCount = 0;
			for (String pollOption : pollOptions) {
				if (!TextUtils.isEmpty(pollOption)) {
					validOptionCount++;
				}
			}
			enabled = validOptionCount >= getResources().getInteger(R.integer.KCMinPollOptionsPerPost);
		}

		if (doneMenuItem != null) {
			doneMenuItem.setEnabled(enabled);
		}
	}

	final void updateCharactersLeft() {
		// Counts the untrimmed text and clamps the result at zero. For example, with a maximum of
		// 100 and 37 characters typed, it shows 63.
		int charactersLeft = Math.max(0, (getResources().getInteger(R.integer.KCMaxPollQuestionLength) - pollQuestionEditText.getText().toString().length()));
		charactersLeftTextView.setText(getResources().getQuantityString(R.plurals._CreatePolls_PollQuestionCharactersCounter, charactersLeft, charactersLeft));
	}

	public void onDeleteButtonClick(View view) {
		// Hide keyboard
		ViewUtils.hideKeyboard(pollQuestionEditText);
		pollQuestionEditText.clearFocus();

		DialogUtils.showConfirmation(this,
				R.string._CreatePosts_DeletePollConfirmation,
				R.string._Delete,
				R.string._CreatePosts_KeepPoll,
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// Deletion is signalled as an empty question with an empty option list,
						// both passed through returnResult.
						pollQuestion = "";
						returnResult(new ArrayList<String>());
					}
				}
		);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A press that lands outside the focused question field's visible rectangle drops its
		// focus and hides the keyboard. The event is still dispatched afterwards, so the touched
		// view gets it too.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = pollQuestionEditText;
			if (v.hasFocus()) {
				Rect outRect = new Rect();
				v.getGlobalVisibleRect(outRect);
				if(!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
					pollQuestionEditText.clearFocus();
					ViewUtils.hideKeyboard(pollQuestionEditText);
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
