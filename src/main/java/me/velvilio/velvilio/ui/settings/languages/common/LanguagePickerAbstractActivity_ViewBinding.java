/*
 * Looks up the footer text, the set-default text and the set-default progress bar by id and stores
 * them in a LanguagePickerAbstractActivity's fields. The one-argument constructor searches the
 * activity window's decor view; the other searches any root view it is given.
 */
package me.velvilio.velvilio.ui.settings.languages.common;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class LanguagePickerAbstractActivity_ViewBinding implements Unbinder {
  public LanguagePickerAbstractActivity_ViewBinding(LanguagePickerAbstractActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LanguagePickerAbstractActivity_ViewBinding(LanguagePickerAbstractActivity target,
      View source) {
    target.mFooterTextView = Utils.findRequiredViewAsType(source, R.id.footerTextView, "field 'mFooterTextView'", TextView.class);
    target.mSetDefaultTextView = Utils.findRequiredViewAsType(source, R.id.setDefaultTextView, "field 'mSetDefaultTextView'", TextView.class);
    target.mSetDefaultProgressBar = Utils.findRequiredViewAsType(source, R.id.setDefaultProgressBar, "field 'mSetDefaultProgressBar'", ProgressBar.class);
  }

  /**
   * Nothing is cleared here, so the activity keeps its view references after unbind.
   */
  @Override
  public void unbind() {
  }
}
