/*
 * Renders one user row in a RecyclerView. The base holder shows an avatar and a display name, and
 * the nested subclasses add a checkbox, a description, or an intro line with an action button. The
 * constructor has ButterKnife fill the avatar and name fields. bindUser then fills them from a
 * User and adds a colored suffix for the current user or for an account whose post count is 1.
 * UserActionViewHolder.bindFriendState calls bindUser and then chooses the button state. It stores
 * userId, messageMode, requestType and requestSource in fields, and the click listener set up in
 * its constructor reads them when the button is tapped.
 */
package me.velvilio.velvilio.ui.users.common;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.helpers.AppUtils;
import app.realm.migration.ViewUtils;
import app.data.realm.CachedUser;
import app.model2.User;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chatroom.ChatRoomActivity;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;
import me.velvilio.velvilio.ui.users.friend_requests.SendFriendRequestActivity;

public class SingleUserViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set by SingleUserViewHolder_ViewBinding rather than in this class, so it is usable only
     * after the base constructor returns.
     */
    public ImageView mAvatarImageView;

    public EmojiTextView mDisplayNameTextView;

    public static class PlainViewHolder extends SingleUserViewHolder {
        public PlainViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The checkbox is looked up by id directly, so the item layout must contain checkBoxImageView.
     */
    public static class CheckBoxViewHolder extends SingleUserViewHolder {

        public final ImageView checkBoxImageView;

        public CheckBoxViewHolder(View itemView) {
            super(itemView);

            checkBoxImageView = itemView.findViewById(R.id.checkBoxImageView);
        }
    }

    public static class CheckBoxDescriptionViewHolder extends SingleUserViewHolder {

        public final ImageView checkBoxImageView;

        public final TextView descriptionTextView;

        public CheckBoxDescriptionViewHolder(View itemView) {
            super(itemView);

            checkBoxImageView = itemView.findViewById(R.id.checkBoxImageView);
            descriptionTextView = itemView.findViewById(R.id.descriptionTextView);
        }
    }

    public static class UserActionViewHolder extends SingleUserViewHolder {

        public final TextView userIntroTextView;

        public final TextView userActionTextView;

        /**
         * An empty id means the row has no usable user, and the click listener then returns at
         * once.
         */
        public String userId = "";
        public boolean messageMode = false;
        public String requestSource;

        public int requestType;

        public UserActionViewHolder(final View itemView) {
            super(itemView);

            userIntroTextView = itemView.findViewById(R.id.userIntroTextView);
            userActionTextView = itemView.findViewById(R.id.userActionTextView);

            // The listener is attached once per holder and reads userId, messageMode, requestType
            // and requestSource at tap time. Rebinding the holder to another user therefore
            // changes what a tap does without replacing the listener.
            if (!userActionTextView.hasOnClickListeners()) {
                userActionTextView.setOnClickListener(v -> {
                    if (userId.isEmpty()) {
                        return;
                    }

                    if (messageMode) {
                        AppUtils.startActivityWithString(itemView.getContext(), ChatRoomActivity.class, "userId", userId);

                    } else {
                        // Map the request type to the source code passed to the friend request screen
                        int stayStarted = 0;
                        // For example, requestType 702 or 703 gives 6, 704 gives 7, 800 gives 8
                        // and 501 gives 10, while any other type, such as 600, keeps 0.
                        if (requestType == 703 || requestType == 702) {
                            stayStarted = 6;
                        } else if (requestType == 704) {
                            stayStarted = 7;
                        } else if (requestType == 800) {
                            stayStarted = 8;
                        } else if (requestType == 501) {
                            stayStarted = 10;
                        }

                        SendFriendRequestActivity.start(itemView.getContext(), userId, requestType, requestSource, stayStarted);
                    }
                });
            }
        }

        /**
         * isPending and the request parameters matter only when the user is not self, not a
         * contact, and not already in the current user's chat or member id text.
         */
        public void bindFriendState(User user, String introText, CachedUser currentUser, boolean isPending, int requestType, String requestSource) {

            boolean isSelf = currentUser.getObjectId().equals(user.getObjectId());

            bindUser(user, isSelf);

            if (AppUtils.isUserAvailable(user)) {
                this.userId = user.getObjectId();
                Resources resources = itemView.getResources();

                // The chat and member checks call contains on text from
                // CachedUser.getCurrentUser(), not on the currentUser argument. The button is
                // hidden in all three cases.
                if (isSelf ||
                        CachedUser.getCurrentUser().getChatIdText().contains(userId) ||
                        CachedUser.getCurrentUser().getMemberIdText().contains(userId)) {

                    userActionTextView.setVisibility(View.GONE);

                } else {

                    if (currentUser.getContactIds().contains(user.getObjectId())) {   // Is friend
                        messageMode = true;
                        userActionTextView.setText(R.string._SingleUser_Message);
                        ViewUtils.setRoundedBackground(userActionTextView, R.color.SILVER_COLOR_EFEFF4, 5);
                        userActionTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.DEEP_BLUE_COLOR_2E4C6A, null));
                        ViewUtils.setEnabledWithAlpha(userActionTextView, true);

                    } else if (isPending) { // Is pending
                        userActionTextView.setText(R.string._SingleUser_FriendPending);
                        ViewUtils.setRoundedBackground(userActionTextView, R.color.LIGHT_GRAY_COLOR_CCCCCC, 5);
                        userActionTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.BLACK_COLOR_000000, null));
                        ViewUtils.setEnabledWithAlpha(userActionTextView, false);

                    } else {    // Can be friend
                        // The request type and source are stored only in this branch, because only
                        // an add-friend tap passes them on to the friend request screen.
                        this.requestType = requestType;
                        this.requestSource = requestSource;
                        messageMode = false;
                        userActionTextView.setText(R.string._SingleUser_AddFriend);
                        ViewUtils.setRoundedBackground(userActionTextView, R.color.DARK_GREEN_COLOR_006C00, 5);
                        userActionTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.WHITE_COLOR_FFFFFF, null));
                        ViewUtils.setEnabledWithAlpha(userActionTextView, true);
                    }
                    userActionTextView.setVisibility(View.VISIBLE);
                }

                // An intro such as "Hi" shows the intro line and bolds the name. An empty string
                // hides the line but still bolds the name, while null hides it and leaves the name
                // normal.
                if (!TextUtils.isEmpty(introText)) {
                    mDisplayNameTextView.setTypeface(null, Typeface.BOLD);
                    userIntroTextView.setText(introText);
                    userIntroTextView.setVisibility(View.VISIBLE);
                } else {
                    mDisplayNameTextView.setTypeface(null, (introText != null) ? Typeface.BOLD : Typeface.NORMAL);
                    userIntroTextView.setVisibility(View.GONE);
                }

            } else {
                // Clearing the id makes later taps do nothing, and both extra lines are hidden
                // when the user is not available.
                userId = "";
                userIntroTextView.setVisibility(View.GONE);
                userActionTextView.setVisibility(View.GONE);
            }
        }
    }

    public SingleUserViewHolder(View itemView) {
        super(itemView);
        // ButterKnife runs SingleUserViewHolder_ViewBinding to fill the avatar and name fields.
        // The subclasses look up their own extra views after this returns.
        ButterKnife.bind(this, itemView);
    }

    public void bindUser(User user, boolean isSelf) {

        if (AppUtils.isUserAvailable(user)) {
            Resources resources = mDisplayNameTextView.getResources();
            AppUtils.loadAvatar(mAvatarImageView, user.getAvatarUrl(), 40, user.getChatsInfoBubbleColorIndex());

            String displayName = AppUtils.getDisplayName(user, "?", 0);
            if (isSelf) {
                SpannableString selfSpannable = AppUtils.colorText(resources.getString(R.string._SingleUser_Me),
                        ResourcesCompat.getColor(resources, R.color.DEEP_BLUE_COLOR_2E4C6A, null));
                mDisplayNameTextView.setText(TextUtils.concat(displayName, " ", selfSpannable));

            } else if (user.getPostCount() == 1) {
                SpannableString systemSpannable = AppUtils.colorText(resources.getString(R.string._SingleUser_SystemAccount),
                        ResourcesCompat.getColor(resources, R.color.DEEP_BLUE_COLOR_2E4C6A, null));
                mDisplayNameTextView.setText(TextUtils.concat(displayName, " ", systemSpannable));

            } else {
                mDisplayNameTextView.setText(displayName);
            }

        } else {
            // A missing or unavailable user gets the avatar loader's null-URL result and a "?"
            // name, so a recycled row does not keep the previous user's name.
            AppUtils.loadAvatar(mAvatarImageView, null, 40, 0);
            mDisplayNameTextView.setText("?");
        }
    }
}
