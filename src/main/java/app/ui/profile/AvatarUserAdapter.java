/*
 * Shows a flat list of user avatars with no header or footer; tapping an avatar opens that user's
 * profile and records the visit for analytics, both tagged with the source given at construction.
 */
package app.ui.profile;

import android.view.LayoutInflater;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;


import app.model2.User;
import app.analytics.AnalyticsTracker;
import app.news.list.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.users.common.SingleUserAvatarViewHolder;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

public class AvatarUserAdapter extends HeaderFooterAdapter {

    public final String source;
    /**
     * Starts as an empty list; bindItem reads users by adapter position.
     */
    public List<? extends User> users = new ArrayList<>();

    public AvatarUserAdapter(String source) {
        this.source = source;
        hasHeader = false;
        hasFooter = false;
    }

    @Override
    public int getItemType(int position) {
        // Every row uses the same avatar layout, so one view type is enough.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new SingleUserAvatarViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.users_single_user_avatar, parent, false));
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        SingleUserAvatarViewHolder viewHolder = (SingleUserAvatarViewHolder)holder;
        User user = users.get(position);
        viewHolder.bindUser(user);
        // The listener is replaced on every bind, so a recycled holder opens the user it now
        // shows, the one captured here.
        viewHolder.itemView.setOnClickListener(v -> {
            // The same code 113 and source go to both the profile screen and the analytics event.
            UserProfileActivity.start(v.getContext(), user.getObjectId(), 113, source);
            AnalyticsTracker.trackEnterUserProfile(user, 113, source);
        });
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {

    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {

    }
}
