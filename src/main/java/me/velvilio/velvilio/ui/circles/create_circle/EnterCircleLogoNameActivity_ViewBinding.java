/*
 * Binds EnterCircleLogoNameActivity's view fields by looking up each view by resource id in the
 * given root view and casting it to the field's type. A required view that is absent fails during
 * construction, before onCreate reads any field.
 */
package me.velvilio.velvilio.ui.circles.create_circle;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiEditText;

public class EnterCircleLogoNameActivity_ViewBinding implements Unbinder {
  public EnterCircleLogoNameActivity_ViewBinding(EnterCircleLogoNameActivity target) {
    // Uses the window's decor view as the root, so all of the activity's content views can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public EnterCircleLogoNameActivity_ViewBinding(EnterCircleLogoNameActivity target, View source) {
    // Each lookup names its field, and that name appears in the error if the view is missing or
    // has the wrong type.
    target.mWrapperLinearLayout = Utils.findRequiredViewAsType(source, R.id.wrapperLinearLayout, "field 'mWrapperLinearLayout'", LinearLayout.class);
    target.mAddLogoTextView = Utils.findRequiredViewAsType(source, R.id.addLogoTextView, "field 'mAddLogoTextView'", TextView.class);
    target.mLogoImageView = Utils.findRequiredViewAsType(source, R.id.logoImageView, "field 'mLogoImageView'", ImageView.class);
    target.mAddLogoProgressBar = Utils.findRequiredViewAsType(source, R.id.addLogoProgressBar, "field 'mAddLogoProgressBar'", ProgressBar.class);
    target.mNameEditText = Utils.findRequiredViewAsType(source, R.id.nameEditText, "field 'mNameEditText'", EmojiEditText.class);
    target.mProceedButton = Utils.findRequiredViewAsType(source, R.id.proceedButton, "field 'mProceedButton'", Button.class);
  }

  @Override
  public void unbind() {
  }
}
