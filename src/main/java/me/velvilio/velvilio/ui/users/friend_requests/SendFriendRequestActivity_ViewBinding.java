/*
 * Looks up the message field in the activity's window decor view, or in a given root view, and
 * assigns it to the activity's public field. findRequiredViewAsType throws if the view is missing
 * or has another type, and unbind leaves the field set.
 */
package me.velvilio.velvilio.ui.users.friend_requests;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiEditText;

public class SendFriendRequestActivity_ViewBinding implements Unbinder {

  public SendFriendRequestActivity_ViewBinding(SendFriendRequestActivity target) {
      this(target, target.getWindow().getDecorView());
  }

  public SendFriendRequestActivity_ViewBinding(SendFriendRequestActivity target, View source) {
      target.mFriendRequestMessageEditText = Utils.findRequiredViewAsType(source,
              R.id.requestMessageEditText, "field 'mFriendRequestMessageEditText'",
              EmojiEditText.class);
  }

  @Override
  public void unbind() {
  }
}
