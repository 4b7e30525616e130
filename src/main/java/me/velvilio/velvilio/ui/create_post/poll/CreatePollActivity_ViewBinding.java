/*
 * Binds the poll screen's question field, character counter and add-option button to the
 * activity's public fields by id. The other views the activity uses are found with findViewById in
 * onCreate.
 */
package me.velvilio.velvilio.ui.create_post.poll;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiEditText;

public class CreatePollActivity_ViewBinding implements Unbinder {
  public CreatePollActivity_ViewBinding(CreatePollActivity target) {
    // The one-argument form searches the window's decor view, so ids anywhere in the activity's
    // layout are found.
    this(target, target.getWindow().getDecorView());
  }

  public CreatePollActivity_ViewBinding(CreatePollActivity target, View source) {
    target.mPollQuestionEditText = Utils.findRequiredViewAsType(source, R.id.pollQuestionEditText, "field 'mPollQuestionEditText'", EmojiEditText.class);
    target.mPollQuestionCharactersLeftTextView = Utils.findRequiredViewAsType(source, R.id.pollQuestionCharactersLeftTextView, "field 'mPollQuestionCharactersLeftTextView'", TextView.class);
    target.mAddPollOptionsImageButton = Utils.findRequiredViewAsType(source, R.id.addPollOptionsImageButton, "field 'mAddPollOptionsImageButton'", ImageButton.class);
  }

  @CallSuper
  @Override
  public void unbind() { }
}
