/*
 * Adapter for the suggested-users list, with one row type and no header or footer. Tapping a row
 * opens that user's profile, and the add button opens the friend-request screen. The delete button
 * hides itself and calls removeItem, which rejects the suggestion and drops the row; each action
 * is logged to analytics. Clicks look up suggestedUsers by the holder's adapter position at click
 * time, so the list and itemCount must stay in step for clicks to reach the right user.
 */
package app.ui.posts.holder.suggested;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;

import app.analytics.AnalyticsTracker;
import app.chat.invite.AppUser;
import app.helpers.AppUtils;
import app.model2.User;
import app.news.list.HeaderFooterAdapter;
import app.news.list.reorder.ReorderListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.posts.common.suggested_friends.SuggestedUsersSingleUserViewHolder;
import me.velvilio.velvilio.ui.users.friend_requests.SendFriendRequestActivity;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

public class SuggestedUsersAdapter extends HeaderFooterAdapter implements ReorderListener {
    /**
     * Backing list for the rows; removeItem edits it and copies its size into itemCount.
     */
    public List<User> suggestedUsers = new ArrayList<>();

    public SuggestedUsersAdapter() {
        hasHeader = false;
        hasFooter = false;
    }

    @Override
    public int getItemType(int itemPosition) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_holder_suggested_users_single_user, parent, false);

        SuggestedUsersSingleUserViewHolder holder = new SuggestedUsersSingleUserViewHolder(view);

        //Open user profile
        holder.mWrapperLinearLayout.setOnClickListener(v -> {
            // The position is checked against NO_POSITION before indexing, since a holder that is
            // being removed has no adapter position.
            int position = holder.getAdapterPosition();

            if (position != RecyclerView.NO_POSITION) {
                UserProfileActivity.start(v.getContext(), suggestedUsers.get(position).getObjectId(),
                        601, null);

                AnalyticsTracker.trackEnterUserProfile(suggestedUsers.get(position),
                        601, null);
            }
        });

        //Delete suggested user item
        holder.mDeleteButton.setOnClickListener(v -> {
            // The button is hidden at once; bindItem makes it visible again when the holder is
            // bound to a row.
            v.setVisibility(View.GONE);

            int position = holder.getAdapterPosition();
            // A NO_POSITION here is handled by the early return in removeItem.
            removeItem(position);
        });

        //Add user button
        holder.mAddButton.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();

            if (position != RecyclerView.NO_POSITION) {
                String userId = suggestedUsers.get(position).getObjectId();

                SendFriendRequestActivity.start(v.getContext(), userId,
                        601,
                        null, 11);

                AnalyticsTracker.trackEvent("Accept Suggested Friend", AnalyticsTracker.buildProperties(
                        "Suggested Friends", (Object) userId
                ));
            }
        });

        return holder;
    }

    @Override
    public void removeItem(int position) {
        // NO_POSITION is -1 and would make suggestedUsers.get fail, so the method returns before
        // touching the list.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        String userId = suggestedUsers.get(position).getObjectId();
        // The suggestion is rejected before the list changes, whether or not the row is then
        // removed.
        AppUser.rejectSuggestions(Collections.singletonList(userId));

        // The last remaining user is not removed from the list; a local broadcast carries its id
        // instead. With five users, removing position 1 leaves four, notifies one row removed at
        // 1, then rebinds the rows from position 1 onward (getItemCount() minus 1 of them) so
        // their positions are refreshed.
        if (suggestedUsers.size() > 1) {
            suggestedUsers.remove(position);
            itemCount = suggestedUsers.size();
            notifyItemRangeRemoved(position, 1);

            int remainingItemCount = getItemCount() - position;
            notifyItemRangeChanged(position, remainingItemCount);
        } else {
            ParseCloud.broadcastLocalString(R.string.KCWillSendFriendRequestNotification, "userId", userId);
        }

        // The rejection is logged in both branches.
        AnalyticsTracker.trackEvent("Reject Suggested Friend", AnalyticsTracker.buildProperties(
                "Suggested Friends", (Object) userId
        ));
    }

    /**
     * Reorder requests are accepted but ignored, so the list keeps its order.
     */
    @Override
    public void moveItem(int fromPosition, int toPosition) {
    }

    /*Unused*/
    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    /*Unused*/
    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup footer) {
        return null;
    }

    /*Unused*/
    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
    }

    /*Unused*/
    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        SuggestedUsersSingleUserViewHolder _holder = (SuggestedUsersSingleUserViewHolder) holder;
        User suggestedUser = suggestedUsers.get(position);

        // The avatar is drawn at size 40 with the user's bubble color index, and getDisplayName
        // receives "?" and 0.
        AppUtils.loadAvatar(_holder.mAvatarImageView, suggestedUser.getAvatarUrl(),
                40.0F, suggestedUser.getChatsInfoBubbleColorIndex());

        _holder.mDisplayNameTextView.setText(AppUtils.getDisplayName(suggestedUser, "?", 0));
        // Restores the delete button that an earlier click on this recycled holder may have
        // hidden.
        _holder.mDeleteButton.setVisibility(View.VISIBLE);
    }
}
