/*
 * Renders a post-centred chat row in two modes. bindPost shows only a cached post's preview lines
 * and thumbnail and hides every chat-specific element. bindPostChat shows a search hit, either one
 * highlighted message with its time or a count of matching messages, or no message row if the chat
 * was not started. Because RecyclerView reuses holders, each bind method explicitly sets the
 * visibility of the elements it hides. showContent switches between the content and a progress
 * bar, and showDraft overwrites the message line with a draft label.
 */
package me.velvilio.velvilio.ui.chats.common;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.realm.migration.DateFormatter;
import app.helpers.AppUtils;
import app.data.realm.ChatMessage;
import app.data.realm.Chat;
import app.data.realm.LocalPost;
import chat.search.group.ChatSearchGroup;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

/**
 * Implementation of the view holder used to render single post chat object.
 */

public class SinglePostChatViewHolder extends RecyclerView.ViewHolder {

    public List<String> previewLines;

    public RelativeLayout mChatThumbnail;
    public TextView mBadgeTextView;
    public ImageView mBadgeRedDotImageView;

    // ## Post part
    public RelativeLayout mSinglePostChatWrapper;
    public EmojiTextView mPostPreviewTextView;
    public EmojiTextView mPostPreviewLine2TextView;
    public EmojiTextView mPostPreviewLine3TextView;

    // ## Last chat message part
    // NOTE: These UI elements will not appear onscreen if displaying
    // just cached Post records (instead of Chat records).
    public LinearLayout mLastChatMessageLinearLayout;
    public ImageView mChatBubbleImageView;
    public EmojiTextView mLastChatMessageTextView;
    public TextView mLastChatMessageTimeTextView;

    public ProgressBar mChatDataFetchingProgressBar;

    public View mDividerView;

    /**
     * ButterKnife.bind uses SinglePostChatViewHolder_ViewBinding to fill all the view fields, so
     * they are non-null before any bind method is called.
     */
    public SinglePostChatViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Preview and thumbnail are drawn only when AppUtils.isPostValid accepts the post. Otherwise
     * the three preview lines are emptied so text left over from a recycled row is not shown.
     */
    public void bindPost(LocalPost post) {
        if (AppUtils.isPostValid(post)) {
            Resources res = itemView.getResources();
            // The same list is passed to setPostPreviewTexts first and then to setPostThumbnail,
            // so the preview call has to stay first.
            List<String> optionTexts = new ArrayList<>();
            AppUtils.setPostPreviewTexts(
                    res,
                    mPostPreviewTextView,
                    mPostPreviewLine2TextView,
                    mPostPreviewLine3TextView,
                    post,
                    optionTexts);

            AppUtils.setPostThumbnail(
                    res, mChatThumbnail, post, optionTexts, R.color.SILVER_COLOR_EFEFF4);
        } else {
            mPostPreviewTextView.setText("");
            mPostPreviewLine2TextView.setText("");
            mPostPreviewLine3TextView.setText("");
        }

        // Unseen chat messages badges:
        mSinglePostChatWrapper.setBackground(null);
        // A plain cached post has no chat data, so the badges, chat bubble, progress bar, message
        // row and divider are all hidden.
        mBadgeTextView.setVisibility(View.GONE);
        mBadgeRedDotImageView.setVisibility(View.GONE);

        mChatBubbleImageView.setVisibility(View.GONE);
        mChatDataFetchingProgressBar.setVisibility(View.GONE);
        mLastChatMessageLinearLayout.setVisibility(View.GONE);
        mDividerView.setVisibility(View.GONE);
    }

    /**
     * isStartedChat decides whether the message row is shown. For a started chat, a single matched
     * message id shows that message highlighted with searchString and its time. Any other count
     * shows a coloured summary line and hides the time.
     */
    public void bindPostChat(ChatSearchGroup searchGroup, boolean isStartedChat) {
        Chat chat = searchGroup.chat;
        Resources res = itemView.getResources();
        List<String> optionTexts = new ArrayList<>();
        AppUtils.setPostPreviewTexts(
                res,
                mPostPreviewTextView,
                mPostPreviewLine2TextView,
                mPostPreviewLine3TextView,
                chat.getPost(),
                optionTexts);

        AppUtils.setPostThumbnail(
                res, mChatThumbnail, chat.getPost(), optionTexts, R.color.SILVER_COLOR_EFEFF4);

        if (isStartedChat) {
            int firstColor, secondColor;
            mLastChatMessageLinearLayout.setVisibility(View.VISIBLE);

            // The check uses localMessageIds but reads from messages, so when there is exactly one
            // id, messages must hold at least one entry.
            if (searchGroup.localMessageIds.size() == 1) {
                ChatMessage message = searchGroup.messages.get(0);

                CharSequence attributedText = message.buildHighlightedText(res, searchGroup.searchString);
                mLastChatMessageTextView.setText(attributedText);
                mLastChatMessageTimeTextView.setText(DateFormatter.formatDate(message.getCreatedAt()));

                mLastChatMessageTimeTextView.setVisibility(View.VISIBLE);
            } else {
                firstColor = ResourcesCompat.getColor(res, R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, null);
                secondColor = ResourcesCompat.getColor(res, R.color.DEEP_BLUE_COLOR_2E4C6A, null);

                // The summary is built from three coloured parts: grey head text, blue count
                // padded by spaces, and grey tail text. With three matches, the middle part is " 3
                // ".
                CharSequence partOne = AppUtils.createColoredText(
                        res.getString(R.string._SearchChats_FoundResultsHead), firstColor);
                CharSequence partTwo = AppUtils.createColoredText(
                        new StringBuilder().append(" ").append(searchGroup.localMessageIds.size()).append(" ").toString(), secondColor);
                CharSequence partThree = AppUtils.createColoredText(
                        res.getString(R.string._SearchChats_FoundResultsTail), firstColor);

                mLastChatMessageTextView.setText(TextUtils.concat(partOne, partTwo, partThree));
                mLastChatMessageTimeTextView.setVisibility(View.GONE);
            }
        } else {
            // A chat that was not started shows no message row, and its divider is painted deep
            // blue.
            mLastChatMessageLinearLayout.setVisibility(View.GONE);
            int darkBlueColor = ResourcesCompat.getColor(res, R.color.DEEP_BLUE_COLOR_2E4C6A, null);
            mDividerView.setBackgroundColor(darkBlueColor);
        }

        // Unseen chat messages badges:
        mBadgeTextView.setVisibility(View.GONE);
        // Unread badges and the chat bubble are always hidden in search results.
        mBadgeRedDotImageView.setVisibility(View.GONE);

        mChatBubbleImageView.setVisibility(View.GONE);
        mChatDataFetchingProgressBar.setVisibility(View.GONE);
    }

    /**
     * Exactly one of the content wrapper and the progress bar is visible after this call.
     */
    public final void showContent(boolean isShow) {
        if (isShow) {
            mSinglePostChatWrapper.setVisibility(View.VISIBLE);
            mChatDataFetchingProgressBar.setVisibility(View.GONE);
        } else {
            mSinglePostChatWrapper.setVisibility(View.GONE);
            mChatDataFetchingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the message line with a dark-red draft label, a space, and the chat's draft text;
     * the time view's visibility is left unchanged.
     */
    public final void showDraft(Resources res, Chat chat) {
        int firstColor = ResourcesCompat.getColor(res, R.color.DARK_RED_COLOR_990000, null);
        CharSequence draftPart = AppUtils.createColoredText(
                res.getString(R.string._Chats_Draft), firstColor);
        mLastChatMessageTextView.setText(TextUtils.concat(draftPart, " ", chat.getDraftText()));
    }

}
