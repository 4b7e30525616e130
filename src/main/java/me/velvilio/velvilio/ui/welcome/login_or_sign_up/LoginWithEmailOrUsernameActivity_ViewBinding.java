/*
 * Binds the four login-screen views from a root view into the activity's fields and clears them
 * again on unbind.
 */
package me.velvilio.velvilio.ui.welcome.login_or_sign_up;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class LoginWithEmailOrUsernameActivity_ViewBinding implements Unbinder {
  private LoginWithEmailOrUsernameActivity target;

  public LoginWithEmailOrUsernameActivity_ViewBinding(LoginWithEmailOrUsernameActivity target) {
    // The one-argument form searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public LoginWithEmailOrUsernameActivity_ViewBinding(LoginWithEmailOrUsernameActivity target,
      View source) {
    this.target = target;

    // Each lookup requires the view to exist and to have the given type, so a layout missing any
    // of these ids fails here rather than later.
    target.mEmailOrUsernameEditText = Utils.findRequiredViewAsType(source, R.id.emailOrUsernameEditText, "field 'mEmailOrUsernameEditText'", EditText.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'mPasswordEditText'", EditText.class);
    target.mLoginButton = Utils.findRequiredViewAsType(source, R.id.loginButton, "field 'mLoginButton'", Button.class);
    target.mForgotPasswordTextView = Utils.findRequiredViewAsType(source, R.id.forgotPasswordTextView, "field 'mForgotPasswordTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginWithEmailOrUsernameActivity target = this.target;
    // A second unbind throws, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes that check work; the nulls below then drop the
    // activity's view references.
    this.target = null;

    target.mEmailOrUsernameEditText = null;
    target.mPasswordEditText = null;
    target.mLoginButton = null;
    target.mForgotPasswordTextView = null;
  }
}
