/*
 * Renders a chat search hit as a regular chat row: the sender's avatar and name, plus either the
 * single matching message with its time or a coloured count of matches. bindRegularChat calls
 * bindChatSender first and then fills the message line. It also resets thumbnail and badge
 * visibility, so a reused holder does not carry over state from an earlier row.
 */
package me.velvilio.velvilio.ui.chats.common;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.realm.migration.DateFormatter;
import app.helpers.AppUtils;
import app.data.realm.CachedUser;
import app.data.realm.ChatMessage;
import app.data.realm.Chat;
import chat.search.group.ChatSearchGroup;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

/**
 * Implementation of the view holder used to render a single (regular) chat object (without showing any of the attached post details).
 */

public class SingleRegularChatViewHolder extends RecyclerView.ViewHolder {

    // ## Regular chat part
    public ImageView mChatThumbnailImageView;
    public TextView mBadgeTextView;
    public EmojiTextView mChatNameTextView;
    public EmojiTextView mLastChatMessageTextView;
    public TextView mLastChatMessageTimeTextView;

    /**
     * ButterKnife.bind fills the five view fields through SingleRegularChatViewHolder_ViewBinding.
     */
    public SingleRegularChatViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Exactly one entry in localMessageIds shows messages.get(0) highlighted with the search
     * string and its time. Any other count shows the summary line and hides the time.
     */
    public void bindRegularChat(ChatSearchGroup searchGroup) {
        Chat chat = searchGroup.chat;
        Resources res = itemView.getResources();

        bindChatSender(chat);

        int firstColor, secondColor;

        // When localMessageIds has one entry, messages must hold at least one entry as well.
        if (searchGroup.localMessageIds.size() == 1) {
            ChatMessage message = searchGroup.messages.get(0);

            CharSequence attributedText = message.buildHighlightedText(res, searchGroup.searchString);
            mLastChatMessageTextView.setText(attributedText);
            mLastChatMessageTimeTextView.setText(DateFormatter.formatDate(message.getCreatedAt()));

            mLastChatMessageTimeTextView.setVisibility(View.VISIBLE);
        } else {
            firstColor = ResourcesCompat.getColor(res, R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, null);
            secondColor = ResourcesCompat.getColor(res, R.color.DEEP_BLUE_COLOR_2E4C6A, null);

            CharSequence partOne = AppUtils.createColoredText(
                    res.getString(R.string._SearchChats_FoundResultsHead), firstColor);
            // The count is padded with spaces between the head and tail texts; with five matches
            // it reads " 5 " in deep blue.
            CharSequence partTwo = AppUtils.createColoredText(
                    new StringBuilder().append(" ").append(searchGroup.localMessageIds.size()).append(" ").toString(), secondColor);
            CharSequence partThree = AppUtils.createColoredText(
                    res.getString(R.string._SearchChats_FoundResultsTail), firstColor);

            mLastChatMessageTextView.setText(TextUtils.concat(partOne, partTwo, partThree));
            mLastChatMessageTimeTextView.setVisibility(View.GONE);
        }

        // Unseen chat messages badges:
        mChatThumbnailImageView.setVisibility(View.VISIBLE);
        // The unread badge is always hidden in search rows, while the thumbnail is forced visible.
        mBadgeTextView.setVisibility(View.GONE);
    }

    /**
     * The avatar and display name are used only when AppUtils.isUserLoadedAndAvailable accepts the
     * sender; the avatar is requested at size 60. Otherwise the name falls back to the _Someone
     * string, and the thumbnail keeps whatever image it already had.
     */
    public final void bindChatSender(Chat chat) {
        CachedUser chatSender = chat.getUser();
        if (AppUtils.isUserLoadedAndAvailable(chatSender)) {
            AppUtils.loadAvatar(mChatThumbnailImageView, chatSender.getEmailUsername(), 60.0F, chatSender.getAvatarPlaceholder());
            mChatNameTextView.setText(
                    AppUtils.getDisplayName(chatSender, null, R.string._Someone));
        } else {
            mChatNameTextView.setText(R.string._Someone);
        }
    }

}
