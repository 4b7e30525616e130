/*
 * Lists the user's friends in a sectioned user list, with a run of leading rows before the users
 * and a footer that counts contacts. The first leading row is the friend-requests entry whose
 * badge shows unreadRequests; FriendsUpdateReceiver sets that field and refreshes position 0,
 * which makes bindItem redraw it. Taps on leading rows go to the PositionCallback, and later
 * positions fall through to the base adapter.
 */
package app.ui.friends;

import android.view.LayoutInflater;

import androidx.core.content.res.ResourcesCompat;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model2.User;
import app.helpers.AppUtils;
import app.realm.migration.ViewUtils;
import app.news.list.PositionCallback;
import app.ui.users.list.SectionedUserAdapter;


import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewFooterViewHolder;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewViewHolder;
import me.velvilio.velvilio.ui.users.common.SingleUserViewHolder;

public class FriendsAdapter extends SectionedUserAdapter {

    /**
     * Count shown on the friend-requests badge; it is public so a receiver can change it before
     * asking for row 0 to be rebound.
     */
    public int unreadRequests;

    public FriendsAdapter(PositionCallback callback, int friendItemsCount, int unreadRequests) {
        this.listener = callback;
        // The first friendItemsCount positions are leading rows handled in bindItem, not user
        // rows.
        this.headerCount = friendItemsCount;
        this.unreadRequests = unreadRequests;
        this.hasHeader = false;
        this.hasFooter = true;
    }

    @Override
    public RecyclerView.ViewHolder createUserViewHolder(ViewGroup parent) {
        return new SingleUserViewHolder.PlainViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.users_single_user_standard, parent, false));
    }

    /**
     * Passes whether this row is the signed-in user, found by comparing object ids with the
     * session.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, User user) {
        ((SingleUserViewHolder.PlainViewHolder)holder).bindUser(user, session.getObjectId().equals(user.getObjectId()));
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (position < headerCount) {
            if (position == 0) {
                // First header row: the friend requests entry with its unread badge
                RecyclerViewViewHolder.Feature feature = (RecyclerViewViewHolder.Feature)holder;
                int unreadRequests = this.unreadRequests;
                Resources resources = feature.itemView.getResources();
                Drawable drawable = ResourcesCompat.getDrawable(resources, R.drawable.connections_icon, null);
                String title = resources.getString(R.string._Friends_FriendRequests);
                feature.mIconImageView.setImageDrawable(drawable);
                feature.mFeatureTextView.setText(title);
                ViewUtils.setBadgeCount(feature.mBadgeTextView, unreadRequests, 999);
            }

            // The lambda captures the position at bind time, so every leading row, not only row 0,
            // reports its own index.
            holder.itemView.setOnClickListener(v -> listener.onPositionSelected(position));

        } else {
            super.bindItem(holder, position);
        }
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
        // The count goes to getQuantityString twice, to pick the plural form and as the format
        // argument, so 1 gives the singular text and 5 the plural text showing 5.
        int unblockedItemCount = AppUtils.countUniqueContacts(items, false);
        String text = holder.itemView.getResources()
                        .getQuantityString(R.plurals._Users_Friends, unblockedItemCount, unblockedItemCount);
        ((RecyclerViewFooterViewHolder.TextFooterViewHolder)holder).bindText(text,
                R.color.MEDIUM_GRAY_COLOR_666666, 16.0F);
    }
}
