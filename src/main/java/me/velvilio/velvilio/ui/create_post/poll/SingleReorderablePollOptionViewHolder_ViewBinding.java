/*
 * Looks up the option row's wrapper, EditText and delete button by id under the given root and
 * stores them in the holder.
 */
package me.velvilio.velvilio.ui.create_post.poll;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SingleReorderablePollOptionViewHolder_ViewBinding implements Unbinder {
  public SingleReorderablePollOptionViewHolder_ViewBinding(SingleReorderablePollOptionViewHolder target, View source) {
    target.mPollOptionWrapperRelativeLayout = Utils.findRequiredViewAsType(source, R.id.pollOptionWrapperRelativeLayout, "field 'mPollOptionWrapperRelativeLayout'", RelativeLayout.class);
    // Each lookup throws if the id is missing or the view is of another class, so the holder's
    // constructor can use mPollOptionEditText right after binding.
    target.mPollOptionEditText = Utils.findRequiredViewAsType(source, R.id.pollOptionEditText, "field 'mPollOptionEditText'", EditText.class);
    target.mDeleteButton = Utils.findRequiredViewAsType(source, R.id.deleteButton, "field 'mDeleteButton'", ImageButton.class);
  }

  @CallSuper
  @Override
  public void unbind() { }
}
