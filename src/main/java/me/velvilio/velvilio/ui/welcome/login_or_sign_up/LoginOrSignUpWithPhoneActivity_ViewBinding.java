/*
 * Finds the use-password link and the password field by id in the given root and assigns them to
 * the activity's fields, after the parent binding has bound the inherited phone-entry views.
 */
package me.velvilio.velvilio.ui.welcome.login_or_sign_up;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.welcome.common.EnterPhoneActivity_ViewBinding;

public class LoginOrSignUpWithPhoneActivity_ViewBinding extends EnterPhoneActivity_ViewBinding {
  public LoginOrSignUpWithPhoneActivity_ViewBinding(LoginOrSignUpWithPhoneActivity target) {
    // Without an explicit root, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public LoginOrSignUpWithPhoneActivity_ViewBinding(LoginOrSignUpWithPhoneActivity target,
      View source) {
    super(target, source);

    target.mUsePasswordTextView = Utils.findRequiredViewAsType(source, R.id.usePasswordTextView, "field 'mUsePasswordTextView'", TextView.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'mPasswordEditText'", EditText.class);
  }
}
