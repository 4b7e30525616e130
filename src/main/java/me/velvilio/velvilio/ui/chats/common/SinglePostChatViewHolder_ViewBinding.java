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
  public SinglePostChatViewHolder_ViewBinding(SinglePostChatViewHolder target, View source) {
    // Generated binding called by ButterKnife.bind in the holder constructor. Every id must be
    // present in the row layout.
    target.mSinglePostChatWrapper = Utils.a(source, R.id.singlePostChatWrapper, "field 'mSinglePostChatWrapper'", RelativeLayout.class);
    target.mChatThumbnail = Utils.a(source, R.id.chatThumbnail, "field 'mChatThumbnail'", RelativeLayout.class);
    target.mBadgeTextView = Utils.a(source, R.id.badgeTextView, "field 'mBadgeTextView'", TextView.class);
    target.mBadgeRedDotImageView = Utils.a(source, R.id.badgeRedDotImageView, "field 'mBadgeRedDotImageView'", ImageView.class);
    target.mPostPreviewTextView = Utils.a(source, R.id.postPreviewTextView, "field 'mPostPreviewTextView'", EmojiTextView.class);
    target.mPostPreviewLine2TextView = Utils.a(source, R.id.postPreviewLine2TextView, "field 'mPostPreviewLine2TextView'", EmojiTextView.class);
    target.mPostPreviewLine3TextView = Utils.a(source, R.id.postPreviewLine3TextView, "field 'mPostPreviewLine3TextView'", EmojiTextView.class);
    target.mLastChatMessageLinearLayout = Utils.a(source, R.id.lastChatMessageLinearLayout, "field 'mLastChatMessageLinearLayout'", LinearLayout.class);
    target.mChatBubbleImageView = Utils.a(source, R.id.chatBubbleImageView, "field 'mChatBubbleImageView'", ImageView.class);
    target.mLastChatMessageTextView = Utils.a(source, R.id.lastChatMessageTextView, "field 'mLastChatMessageTextView'", EmojiTextView.class);
    target.mLastChatMessageTimeTextView = Utils.a(source, R.id.lastChatMessageTimeTextView, "field 'mLastChatMessageTimeTextView'", TextView.class);
    target.mChatDataFetchingProgressBar = Utils.a(source, R.id.chatDataFetchingProgressBar, "field 'mChatDataFetchingProgressBar'", ProgressBar.class);
    // Kept as a plain View, with no cast, because only its visibility and background color are
    // set.
    target.mDividerView = Utils.findRequiredView(source, R.id.dividerView, "field 'mDividerView'");
  }
}
