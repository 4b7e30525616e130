/*
 * Wires the five view fields of SingleRegularChatViewHolder to their layout ids when bound, and
 * nulls them on unbind.
 */
package me.velvilio.velvilio.ui.chats.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class SingleRegularChatViewHolder_ViewBinding implements Unbinder {
    private SingleRegularChatViewHolder target;

  /**
   * Each lookup throws if the id is missing from source or if the view is not of the expected
   * class, so a layout that lacks any of the five ids fails as soon as the holder is created.
   */
  public SingleRegularChatViewHolder_ViewBinding(SingleRegularChatViewHolder target, View source) {
        this.target = target;

    target.mChatThumbnailImageView = Utils.findRequiredViewAsType(source, R.id.chatThumbnailImageView, "field 'mChatThumbnailImageView'", ImageView.class);
    target.mBadgeTextView = Utils.findRequiredViewAsType(source, R.id.badgeTextView, "field 'mBadgeTextView'", TextView.class);
    target.mChatNameTextView = Utils.findRequiredViewAsType(source, R.id.chatNameTextView, "field 'mChatNameTextView'", EmojiTextView.class);
    target.mLastChatMessageTextView = Utils.findRequiredViewAsType(source, R.id.lastChatMessageTextView, "field 'mLastChatMessageTextView'", EmojiTextView.class);
    target.mLastChatMessageTimeTextView = Utils.findRequiredViewAsType(source, R.id.lastChatMessageTimeTextView, "field 'mLastChatMessageTimeTextView'", TextView.class);
  }

    @Override
    public void unbind() {
        SingleRegularChatViewHolder target = this.target;
        // Only the first unbind succeeds, because it clears target and later calls throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the holder no longer references its views, so calling bindRegularChat or
        // bindChatSender would fail.
        target.mChatThumbnailImageView = null;
        target.mBadgeTextView = null;
        target.mChatNameTextView = null;
        target.mLastChatMessageTextView = null;
        target.mLastChatMessageTimeTextView = null;
    }
}
