/*
 * ButterKnife Unbinder that fills the ten view fields of a ChatRoomHeaderViewHolder by looking up
 * each id under the given source view and casting it to the field's type.
 * Utils.findRequiredViewAsType throws an exception naming the field when a view is missing or has
 * another type, so the layout must contain all ten ids with matching view classes. The constructor
 * does the whole job, and unbind has an empty body, so it clears none of the assigned fields.
 */
package me.velvilio.velvilio.ui.chatroom.view_holders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class ChatRoomHeaderViewHolder_ViewBinding implements Unbinder {
  public ChatRoomHeaderViewHolder_ViewBinding(ChatRoomHeaderViewHolder target, View source) {
    target.mChatRoomHeaderLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.chatRoomHeaderLoadingProgressBar, "field 'mChatRoomHeaderLoadingProgressBar'", ProgressBar.class);
    target.mChatRoomHeaderTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomHeaderTextView, "field 'mChatRoomHeaderTextView'", TextView.class);
    target.mChatRoomHeaderJoinPostWrapper = Utils.findRequiredViewAsType(source, R.id.chatRoomHeaderJoinPostWrapper, "field 'mChatRoomHeaderJoinPostWrapper'", RelativeLayout.class);
    target.mChatRoomHeaderJoinPostPromptTextView = Utils.findRequiredViewAsType(source, R.id.chatRoomHeaderJoinPostPromptTextView, "field 'mChatRoomHeaderJoinPostPromptTextView'", TextView.class);
    // The five emoji labels must be EmojiTextView instances in the layout, not plain TextViews, or
    // these typed lookups throw.
    target.mFirstEmojiLabel = Utils.findRequiredViewAsType(source, R.id.firstEmojiLabel, "field 'mFirstEmojiLabel'", EmojiTextView.class);
    target.mSecondEmojiLabel = Utils.findRequiredViewAsType(source, R.id.secondEmojiLabel, "field 'mSecondEmojiLabel'", EmojiTextView.class);
    target.mThirdEmojiLabel = Utils.findRequiredViewAsType(source, R.id.thirdEmojiLabel, "field 'mThirdEmojiLabel'", EmojiTextView.class);
    target.mFourthEmojiLabel = Utils.findRequiredViewAsType(source, R.id.fourthEmojiLabel, "field 'mFourthEmojiLabel'", EmojiTextView.class);
    target.mFifthEmojiLabel = Utils.findRequiredViewAsType(source, R.id.fifthEmojiLabel, "field 'mFifthEmojiLabel'", EmojiTextView.class);
    target.mChatRoomHeaderJoinPostProgressBar = Utils.findRequiredViewAsType(source, R.id.chatRoomHeaderJoinPostProgressBar, "field 'mChatRoomHeaderJoinPostProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
  }
}
