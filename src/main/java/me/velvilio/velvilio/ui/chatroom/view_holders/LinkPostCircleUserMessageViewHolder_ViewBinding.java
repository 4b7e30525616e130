/*
 * Finds each view of a LinkPostCircleUserMessageViewHolder inside an inflated item view and stores
 * it in the holder's public fields. The superclass constructor runs first, so the fields shared
 * with the base holder are filled before these. Every lookup goes through ButterKnife's required
 * variant, which throws if an id is missing from the source view or the view has another class.
 * Any layout used with this holder must therefore contain all fifteen ids listed here.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import me.velvilio.velvilio.R;

public class LinkPostCircleUserMessageViewHolder_ViewBinding extends AbstractMessageViewHolder_ViewBinding {
  /**
   * target is the holder whose fields are written; source is the root view that each id is
   * searched under.
   */
  public LinkPostCircleUserMessageViewHolder_ViewBinding(LinkPostCircleUserMessageViewHolder target,
      View source) {
    super(target, source);

    // The string argument only names the field in the exception message when the lookup fails,
    // which makes a missing id easy to trace.
    target.mChatRoomMessageViewMessageWrapperLayout = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewMessageWrapperLayout, "field 'mChatRoomMessageViewMessageWrapperLayout'", RelativeLayout.class);
    target.mChatRoomMessageViewMessageHeaderTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewMessageHeaderTextView, "field 'mChatRoomMessageViewMessageHeaderTextView'", TextView.class);
    // The divider is looked up without a class, so any View satisfies it, while every other field
    // is cast to RelativeLayout, TextView, ImageView or ProgressBar and fails on a mismatch.
    target.mChatRoomMessageViewMessageDivider = Utils.findRequiredView(source, R.id.chatRoomMessageViewMessageDivider, "field 'mChatRoomMessageViewMessageDivider'");
    target.mChatRoomMessageViewMessageBrokenMediaImageView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewMessageBrokenMediaImageView, "field 'mChatRoomMessageViewMessageBrokenMediaImageView'", ImageView.class);
    target.mChatRoomMessageViewMessageLowerPartWrapperRelativeLayout = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewMessageLowerPartWrapperRelativeLayout, "field 'mChatRoomMessageViewMessageLowerPartWrapperRelativeLayout'", RelativeLayout.class);
    target.mChatRoomMessageViewMessageThumbnailImageView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewMessageThumbnailImageView, "field 'mChatRoomMessageViewMessageThumbnailImageView'", ImageView.class);
    target.mChatRoomMessageViewMessageTopLabelTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewMessageTopLabelTextView, "field 'mChatRoomMessageViewMessageTopLabelTextView'", TextView.class);
    target.mChatRoomMessageViewMessageMiddleLabelTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewMessageMiddleLabelTextView, "field 'mChatRoomMessageViewMessageMiddleLabelTextView'", TextView.class);
    target.mChatRoomMessageViewMessageBottomLabelTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewMessageBottomLabelTextView, "field 'mChatRoomMessageViewMessageBottomLabelTextView'", TextView.class);
    target.mChatRoomMessageViewMessageLowerPartSharedPost = Utils.findRequiredViewAsType(source, R.id.chatRoomMessageViewMessageLowerPartSharedPost, "field 'mChatRoomMessageViewMessageLowerPartSharedPost'", RelativeLayout.class);
    target.mChatDataFetchingProgressBar = Utils.findRequiredViewAsType(source, R.id.chatDataFetchingProgressBar, "field 'mChatDataFetchingProgressBar'", ProgressBar.class);
    target.mChatThumbnail = Utils.findRequiredViewAsType(source, R.id.chatThumbnail, "field 'mChatThumbnail'", RelativeLayout.class);
    // The post preview lines are three separate TextViews, each needing its own id in the layout
    // rather than one multi-line view.
    target.mPostPreviewTextView = Utils.findRequiredViewAsType(source, R.id.postPreviewTextView, "field 'mPostPreviewTextView'", TextView.class);
    target.mPostPreviewLine2TextView = Utils.findRequiredViewAsType(source, R.id.postPreviewLine2TextView, "field 'mPostPreviewLine2TextView'", TextView.class);
    target.mPostPreviewLine3TextView = Utils.findRequiredViewAsType(source, R.id.postPreviewLine3TextView, "field 'mPostPreviewLine3TextView'", TextView.class);
  }
}
