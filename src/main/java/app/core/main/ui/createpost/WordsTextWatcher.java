package app.core.main.ui.createpost;

import android.text.Editable;
import android.text.TextWatcher;

import me.velvilio.velvilio.ui.create_post.CreatePostActivity;

/**
 * Watches the words field of the post composer; every change refreshes the Post button, which is
 * enabled only while there is something to post.
 */
public class WordsTextWatcher implements TextWatcher {
    public final CreatePostActivity activity;

    public WordsTextWatcher(CreatePostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.refreshPostButtonState();
    }
}
