/*
 * Fills a SingleLanguageViewHolder's four view fields by looking up ids inside the given row view.
 * findRequiredViewAsType fails, naming the field, when a view is missing or has another type.
 */
package me.velvilio.velvilio.ui.settings.languages.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class SingleLanguageViewHolder_ViewBinding implements Unbinder {
  public SingleLanguageViewHolder_ViewBinding(SingleLanguageViewHolder target, View source) {
    target.mCheckBoxImageView = Utils.findRequiredViewAsType(source, R.id.checkBoxImageView, "field 'mCheckBoxImageView'", ImageView.class);
    target.mLanguageNameTextView = Utils.findRequiredViewAsType(source, R.id.languageNameTextView, "field 'mLanguageNameTextView'", TextView.class);
    target.mDefaultLanguageTextView = Utils.findRequiredViewAsType(source, R.id.defaultLanguageTextView, "field 'mDefaultLanguageTextView'", TextView.class);
    target.mNumberOfFriendsSpeakingTextView = Utils.findRequiredViewAsType(source, R.id.numberOfFriendsSpeakingTextView, "field 'mNumberOfFriendsSpeakingTextView'", TextView.class);
  }

  /**
   * Nothing is cleared, so the holder keeps its views after unbind.
   */
  @Override
  public void unbind() {
  }
}
