/*
 * Shows a circle's members as a sectioned user list where each row carries an action button, with
 * a footer that counts the members. Each row is inflated as a UserActionViewHolder and bound
 * through bindFriendState. That call receives the circle id and a flag saying whether the current
 * user has already sent that member a friend request, read from the FriendRequestList given at
 * construction.
 */
package app.circles.members.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;

import app.model2.User;
import app.data.realm.FriendRequestList;
import app.helpers.AppUtils;
import app.news.list.PositionCallback;
import app.ui.users.list.SectionedUserAdapter;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewFooterViewHolder;
import me.velvilio.velvilio.ui.users.common.SingleUserViewHolder;

public class CircleMembersListAdapter extends SectionedUserAdapter {

    public final String circleId;
    public final FriendRequestList currentUser;

    public CircleMembersListAdapter(PositionCallback listener, String circleId, FriendRequestList currentUser) {
        super();
        this.listener = listener;
        this.circleId = circleId;
        this.currentUser = currentUser;

        // These header and footer values are assigned after super(), so they replace whatever the
        // base constructor set up.
        this.headerCount = 0;
        this.hasHeader = false;
        this.hasFooter = false;
    }

    /**
     * The sent-request flag is true only when currentUser passes isManagedValid and its
     * sent-request ids contain this user's object id; otherwise the row is bound as having no
     * request sent. The 800 and circleId are passed through as they stand.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, User user) {
        ((SingleUserViewHolder.UserActionViewHolder) holder).bindFriendState(
                user,
                null, session,
                ParseCloud.isManagedValid(currentUser) && currentUser.getSentRequestsOrEmpty().contains(user.getObjectId()),
                800, circleId
        );
    }

    @Override
    public RecyclerView.ViewHolder createUserViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_single_user_with_button, parent, false);
        return new SingleUserViewHolder.UserActionViewHolder(view);
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
        // The count comes from countUniqueContacts over the adapter's items, and the same number
        // both selects the plural form and fills its placeholder; e.g. 1 picks the singular form
        // and prints 1.
        int count = AppUtils.countUniqueContacts(items, true);
        String memberLabel = holder.itemView.getResources().getQuantityString(R.plurals._Users_Members, count, count);
        RecyclerViewFooterViewHolder.TextFooterViewHolder footerHolder = (RecyclerViewFooterViewHolder.TextFooterViewHolder) holder;
        footerHolder.bindText(memberLabel, R.color.MEDIUM_GRAY_COLOR_666666, 16.0f);
    }

}
