/*
 * Flat user list in which ItemRef entries with position 0 become dark section headers and all
 * others become plain user rows. A row for the signed-in user is flagged when bound. Adapter
 * positions index users directly, with no header offset. Tapping a user row reports its position
 * to the listener.
 */
package app.ui.users.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.outline.ToStringHelper;

import app.data.realm.CachedUser;
import app.model2.User;
import app.news.list.HeaderFooterAdapter;
import app.news.list.ItemRef;
import app.news.list.PositionCallback;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewViewHolder;
import me.velvilio.velvilio.ui.users.common.SingleUserViewHolder;

public class StandardUserAdapter extends HeaderFooterAdapter {
    public final PositionCallback listener;
    /**
     * Read once, when the adapter is constructed. Its object id is compared to each bound user, so
     * it must be non-null.
     */
    public final CachedUser session = CachedUser.getCurrentUser();
    public List<ItemRef> users;

    public StandardUserAdapter(PositionCallback listener) {
        this.listener = listener;
    }

    public void setUsers(List<ItemRef> items) {
        this.users = items;
        // The count equals the list size, because no header or footer rows are added.
        this.itemCount = this.users.size();
        refreshData();
    }

    @Override // app.news.list.HeaderFooterAdapter
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int itemType) {
        // Type -3 is a section header. Any other type, which here is -4, inflates the standard
        // user row.
        if (itemType == -3) {
            View view = ToStringHelper.inflate(parent, R.layout.recycler_view_section_header_text_dark, parent, false);
            return new RecyclerViewViewHolder.SectionHeaderDark(view);
        }
        View view2 = ToStringHelper.inflate(parent, R.layout.users_single_user_standard, parent, false);
        return new SingleUserViewHolder.PlainViewHolder(view2);
    }

    @Override // app.news.list.HeaderFooterAdapter
    public int getItemType(int position) {
        return this.users.get(position).position == 0 ? -3 : -4;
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
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        ItemRef itemRef = this.users.get(position);
        if (itemRef.position == 0) {
            ((RecyclerViewViewHolder.SectionHeaderDark) holder).bind(itemRef, position != 0);
            return;
        }
        User user = (User) itemRef.item;
        ((SingleUserViewHolder.PlainViewHolder) holder).bindUser(user, this.session.getObjectId().equals(user.getObjectId()));
        // The reported position counts section headers too, so callers must look the user up in
        // the same ItemRef list.
        holder.itemView.setOnClickListener(v -> listener.onPositionSelected(position));
    }

    @Override // app.news.list.HeaderFooterAdapter
    public void bindFooter(RecyclerView.ViewHolder holder) {
    }
}
