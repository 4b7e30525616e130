/*
 * Fills the nine view fields of a SingleJoinCircleRequestViewHolder from its row layout, looking
 * each view up by id and checking its class. Three fields are EmojiTextView, four are plain
 * TextView and two are ImageView, so the layout's views must be of those classes.
 */
package me.velvilio.velvilio.ui.circles.join_circle_requests;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class SingleJoinCircleRequestViewHolder_ViewBinding implements Unbinder {
  /**
   * Every lookup is required: Utils.findRequiredViewAsType throws when an id is absent from source
   * and names the field in the message, so binding stops at the first missing view.
   */
  public SingleJoinCircleRequestViewHolder_ViewBinding(SingleJoinCircleRequestViewHolder target,
      View source) {
    target.mAvatarImageView = Utils.findRequiredViewAsType(source, R.id.avatarImageView, "field 'mAvatarImageView'", ImageView.class);
    target.mDisplayNameTextView = Utils.findRequiredViewAsType(source, R.id.displayNameTextView, "field 'mDisplayNameTextView'", EmojiTextView.class);
    target.mRequestTimeTextView = Utils.findRequiredViewAsType(source, R.id.requestTimeTextView, "field 'mRequestTimeTextView'", TextView.class);
    target.mBadgeBlueDotImageView = Utils.findRequiredViewAsType(source, R.id.badgeBlueDotImageView, "field 'mBadgeBlueDotImageView'", ImageView.class);
    target.mRequestSourceTextView = Utils.findRequiredViewAsType(source, R.id.requestSourceTextView, "field 'mRequestSourceTextView'", EmojiTextView.class);
    target.mRequestMessageTextView = Utils.findRequiredViewAsType(source, R.id.requestMessageTextView, "field 'mRequestMessageTextView'", EmojiTextView.class);
    target.mMarkAsReadOrUnreadTextView = Utils.findRequiredViewAsType(source, R.id.markAsReadOrUnreadTextView, "field 'mMarkAsReadOrUnreadTextView'", TextView.class);
    target.mDeleteTextView = Utils.findRequiredViewAsType(source, R.id.deleteTextView, "field 'mDeleteTextView'", TextView.class);
    target.mAcceptTextView = Utils.findRequiredViewAsType(source, R.id.acceptTextView, "field 'mAcceptTextView'", TextView.class);
  }

  /**
   * The holder is not stored in a field here, so unbind has no reference to clear.
   */
  @Override
  public void unbind() {
  }
}
