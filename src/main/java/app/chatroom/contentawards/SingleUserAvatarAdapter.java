/*
 * A HeaderFooterAdapter that shows a list of users as avatars, each bound through
 * SingleUserAvatarViewHolder inflated from users_single_user_avatar. Header and footer are
 * switched off and every item shares one type. Callers assign items directly and set itemCount
 * themselves before refreshing, as ContentAwardsPopup does.
 */
package app.chatroom.contentawards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model2.User;
import app.news.list.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.users.common.SingleUserAvatarViewHolder;

public class SingleUserAvatarAdapter extends HeaderFooterAdapter {
    /**
     * Starts empty and accepts a list of User or any subtype; bindItem reads it by adapter
     * position.
     */
    public List<? extends User> items = new ArrayList<>();

    public SingleUserAvatarAdapter() {
        super();
        // Both flags are cleared at construction, so the base adapter is set up for items only
        // while the header and footer hooks below stay empty.
        this.hasHeader = false;
        this.hasFooter = false; // Presets when adapter is created
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        ((SingleUserAvatarViewHolder) holder).bindUser(this.items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_single_user_avatar, parent, false);
        return new SingleUserAvatarViewHolder(view);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {

    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public int getItemType(int position) {
        // Every position returns type 0, matching the single item layout that createItemHolder
        // inflates.
        return 0;
    }

}
