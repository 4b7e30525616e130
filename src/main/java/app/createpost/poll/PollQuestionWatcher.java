/*
 * Watches the poll question field of CreatePollActivity. An Enter key ends editing by trimming the
 * text, hiding the keyboard and dropping focus. Each change refreshes the characters-left counter
 * and the done button state.
 */
package app.createpost.poll;

import android.text.Editable;
import android.text.TextWatcher;

import app.realm.migration.ViewUtils;

import me.velvilio.velvilio.ui.create_post.poll.CreatePollActivity;

public class PollQuestionWatcher implements TextWatcher {
    public final CreatePollActivity activity;

    public PollQuestionWatcher(CreatePollActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A typed line break ends editing of the question
        if (count == 1 && s.toString().indexOf("\n", start) == start) {
            activity.mPollQuestionEditText.setText(activity.mPollQuestionEditText.getText() != null ? activity.mPollQuestionEditText.getText().toString().trim() : "");
            ViewUtils.hideKeyboard(activity.mPollQuestionEditText);
            activity.mPollQuestionEditText.clearFocus();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        CreatePollActivity.refreshCharactersLeft(activity);
        activity.updateDoneButtonState();
    }
}
