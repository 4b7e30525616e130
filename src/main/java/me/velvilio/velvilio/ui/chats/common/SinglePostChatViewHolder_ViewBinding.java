/*
 * Wires each view field of SinglePostChatViewHolder to its layout id when bound, and clears those
 * fields on unbind. previewLines is not a view, so it is not touched here.
 */
package me.velvilio.velvilio.ui.chats.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class SinglePostChatViewHolder_ViewBinding implements Unbinder {
    private SinglePostChatViewHolder target;

  /**
   * Each lookup requires that the id exists in source and that the view has the stated class.
   * Otherwise ButterKnife throws and names the field in its message.
   */
  public SinglePostChatViewHolder_ViewBinding(SinglePostChatViewHolder target, View source) {
        this.target = target;

    target.mSinglePostChatWrapper = Utils.findRequiredViewAsType(source, R.id.singlePostChatWrapper, "field 'mSinglePostChatWrapper'", RelativeLayout.class);
    target.mChatThumbnail = Utils.findRequiredViewAsType(source, R.id.chatThumbnail, "field 'mChatThumbnail'", RelativeLayout.class);
    target.mBadgeTextView = Utils.findRequiredViewAsType(source, R.id.badgeTextView, "field 'mBadgeTextView'", TextView.class);
    target.mBadgeRedDotImageView = Utils.findRequiredViewAsType(source, R.id.badgeRedDotImageView, "field 'mBadgeRedDotImageView'", ImageView.class);
    target.mPostPreviewTextView = Utils.findRequiredViewAsType(source, R.id.postPreviewTextView, "field 'mPostPreviewTextView'", EmojiTextView.class);
    target.mPostPreviewLine2TextView = Utils.findRequiredViewAsType(source, R.id.postPreviewLine2TextView, "field 'mPostPreviewLine2TextView'", EmojiTextView.class);
    target.mPostPreviewLine3TextView = Utils.findRequiredViewAsType(source, R.id.postPreviewLine3TextView, "field 'mPostPreviewLine3TextView'", EmojiTextView.class);
    target.mLastChatMessageLinearLayout = Utils.findRequiredViewAsType(source, R.id.lastChatMessageLinearLayout, "field 'mLastChatMessageLinearLayout'", LinearLayout.class);
    target.mChatBubbleImageView = Utils.findRequiredViewAsType(source, R.id.chatBubbleImageView, "field 'mChatBubbleImageView'", ImageView.class);
    target.mLastChatMessageTextView = Utils.findRequiredViewAsType(source, R.id.lastChatMessageTextView, "field 'mLastChatMessageTextView'", EmojiTextView.class);
    target.mLastChatMessageTimeTextView = Utils.findRequiredViewAsType(source, R.id.lastChatMessageTimeTextView, "field 'mLastChatMessageTimeTextView'", TextView.class);
    target.mChatDataFetchingProgressBar = Utils.findRequiredViewAsType(source, R.id.chatDataFetchingProgressBar, "field 'mChatDataFetchingProgressBar'", ProgressBar.class);
    // The divider is looked up as a plain View, so any view type is accepted for R.id.dividerView.
    target.mDividerView = Utils.findRequiredView(source, R.id.dividerView, "field 'mDividerView'");
  }

    @Override
    public void unbind() {
        SinglePostChatViewHolder target = this.target;
        // A second unbind throws, because target was already cleared by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields releases the holder's references to the views; the bind methods must
        // not be called after this.
        target.mSinglePostChatWrapper = null;
        target.mChatThumbnail = null;
        target.mBadgeTextView = null;
        target.mBadgeRedDotImageView = null;
        target.mPostPreviewTextView = null;
        target.mPostPreviewLine2TextView = null;
        target.mPostPreviewLine3TextView = null;
        target.mLastChatMessageLinearLayout = null;
        target.mChatBubbleImageView = null;
        target.mLastChatMessageTextView = null;
        target.mLastChatMessageTimeTextView = null;
        target.mChatDataFetchingProgressBar = null;
        target.mDividerView = null;
    }
}
