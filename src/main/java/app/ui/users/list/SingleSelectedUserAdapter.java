/*
 * Shows the users currently picked, one row each with a delete button. The adapter does not remove
 * anyone itself. A delete tap reports the user to the NewsActionListener with the DELETE action,
 * and the new list arrives through setUsers. There is one view type and no header or footer.
 */
package app.ui.users.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.outline.ToStringHelper;

import app.model2.User;
import app.news.list.HeaderFooterAdapter;
import app.news.list.NewsActionListener;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.users.common.SingleSelectedUserViewHolder;

public class SingleSelectedUserAdapter extends HeaderFooterAdapter {
    public List<User> selectedUsers;
    public final NewsActionListener listener;

    public SingleSelectedUserAdapter(NewsActionListener listener) {
        // Starts as an empty list so the field is never null before setUsers is called.
        this.selectedUsers = new ArrayList<>();
        this.listener = listener;
        this.hasHeader = false;
        this.hasFooter = false;
    }

    public void setUsers(List<User> users) {
        // The list is kept by reference, but itemCount is a snapshot of its size. Later changes to
        // the list need another setUsers call.
        this.selectedUsers = users;
        this.itemCount = this.selectedUsers.size();
        refreshData();
    }

    @Override // app.news.list.HeaderFooterAdapter
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        View view = ToStringHelper.inflate(parent, R.layout.users_single_selected_user, parent, false);
        return new SingleSelectedUserViewHolder(view);
    }

    @Override // app.news.list.HeaderFooterAdapter
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        SingleSelectedUserViewHolder singleSelectedUserHolder = (SingleSelectedUserViewHolder) holder;
        // The position is captured at bind time. The -1 check skips the no-position value before
        // indexing into selectedUsers.
        singleSelectedUserHolder.mDeleteButtonImageView.setOnClickListener(view -> {
            if (position != -1) {
                listener.onNewsAction(selectedUsers.get(position), NewsActionListener.NewsAction.DELETE);
            }
        });
        singleSelectedUserHolder.bindUser(this.selectedUsers.get(position));
    }

    @Override // app.news.list.HeaderFooterAdapter
    public int getItemType(int position) {
        // Every row uses the same selected-user layout, so one type is enough.
        return 0;
    }

    @Override // app.news.list.HeaderFooterAdapter
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override // app.news.list.HeaderFooterAdapter
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        return null;
    }

    @Override // app.news.list.HeaderFooterAdapter
    public void bindHeader(RecyclerView.ViewHolder holder) {
    }

    @Override // app.news.list.HeaderFooterAdapter
    public void bindFooter(RecyclerView.ViewHolder holder) {
    }
}
