package me.velvilio.velvilio.ui.circles.members_followers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;

import app.data.realm.CachedUser;
import app.data.realm.FriendRequestList;
import app.model2.User;
import app.news.list.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.ItemSelectionListener;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewFooterViewHolder;
import me.velvilio.velvilio.ui.users.common.SingleUserViewHolder;

/**
 * A circle's followers: one row per user with a friend action button, and a load-more footer that
 * is visible only while loadingMore is true. Rows have no header before them, so a row's adapter
 * position is its index in the list given to setItems.
 */
public class CircleFollowersAdapter extends HeaderFooterAdapter {

    public final ItemSelectionListener listener;
    public final FriendRequestList friendRequests;
    public final CachedUser session = CachedUser.getCurrentUser();

    public List<? extends User> items = new ArrayList<>();

    /**
     * Read by bindFooter to show or hide the loading footer. Call reloadData after changing it.
     */
    public boolean loadingMore = false;

    public CircleFollowersAdapter(ItemSelectionListener listener, FriendRequestList friendRequests) {
        this.listener = listener;
        this.friendRequests = friendRequests;

        this.hasHeader = false;
        this.hasFooter = true;
    }

    public void setItems(List<? extends User> items) {
        this.items = items;
        this.itemCount = items.size();
        refreshData();
    }

    public void reloadData() {
        refreshData();
    }

    /**
     * Friend and sent-request changes only rebind the rows: each row reads the friend state again
     * when it is bound.
     */
    public void refreshFriendStatuses() {
        refreshData();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_footer, parent, false);
        return new RecyclerViewFooterViewHolder.LoadMore(view, R.color.SILVER_COLOR_EFEFF4, R.color.SILVER_COLOR_EFEFF4);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_single_user_with_button, parent, false);
        return new SingleUserViewHolder.UserActionViewHolder(view);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
        if (holder instanceof RecyclerViewFooterViewHolder.LoadMore) {
            ((RecyclerViewFooterViewHolder.LoadMore) holder).setFooterVisible(loadingMore);
        }
    }

    /**
     * The pending-request flag is true only when the sent-request list is a valid Realm object and
     * holds the user's id.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        User user = items.get(position);
        ((SingleUserViewHolder.UserActionViewHolder) holder).bindFriendState(
                user,
                null, session,
                ParseCloud.isManagedValid(friendRequests) && friendRequests.getSentRequestsOrEmpty().contains(user.getObjectId()),
                800, null
        );
        holder.itemView.setOnClickListener(v -> listener.onItemSelected(position));
    }

    @Override
    public int getItemType(int position) {
        return 0;
    }
}
