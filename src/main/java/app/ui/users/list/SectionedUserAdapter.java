/*
 * Base adapter for user lists split into titled sections, optionally preceded by headerCount
 * feature rows. Each ItemRef whose position field is 0 is a section header carrying a String; any
 * other ItemRef is a user row carrying a User. Every item lookup subtracts headerCount from the
 * adapter position. Subclasses supply the user row holder and its binding. The footer is a
 * plain-text row.
 */
package app.ui.users.list;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.outline.ToStringHelper;

import app.data.realm.CachedUser;
import app.model2.User;
import app.news.list.HeaderFooterAdapter;
import app.news.list.ItemRef;
import app.news.list.PositionCallback;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewFooterViewHolder;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewViewHolder;

public abstract class SectionedUserAdapter extends HeaderFooterAdapter {
    /**
     * Stays null until setItems runs, so nothing may be bound before that call.
     */
    public List<ItemRef> items;
    public PositionCallback listener;
    /**
     * The current user is read once, when the adapter is constructed.
     */
    public final CachedUser session = CachedUser.getCurrentUser();
    /**
     * Number of feature rows shown before the items. setItems derives itemCount from it, so set
     * this first.
     */
    public int headerCount = 0;

    @Override // app.news.list.HeaderFooterAdapter
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }

    @Override // app.news.list.HeaderFooterAdapter
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        View view = ToStringHelper.inflate(parent, R.layout.recycler_view_footer_plain_text, parent, false);
        return new RecyclerViewFooterViewHolder.TextFooterViewHolder(view);
    }

    @Override // app.news.list.HeaderFooterAdapter
    public void bindHeader(RecyclerView.ViewHolder holder) {
    }

    @Override // app.news.list.HeaderFooterAdapter
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view;
        // View types are 0 for a feature row, 1 for a section header, and any other value for a
        // user row built by the subclass.
        if (viewType == 0) {
            view = ToStringHelper.inflate(parent, R.layout.recycler_view_holder_row_feature, parent, false);
            return new RecyclerViewViewHolder.Feature(view);
        } else if (viewType != 1) {
            return createUserViewHolder(parent);
        } else {
            TextView sectionHeaderTextView = (TextView) ToStringHelper.inflate(parent, R.layout.recycler_view_section_header_text_light_user, parent, false);
            return new SectionHeaderViewHolder(sectionHeaderTextView);
        }
    }

    public abstract RecyclerView.ViewHolder createUserViewHolder(ViewGroup viewGroup);

    @Override // app.news.list.HeaderFooterAdapter
    public int getItemType(int position) {
        // Example: with headerCount 2, positions 0 and 1 are feature rows. Position 5 reads
        // items[3] and gives type 1 if that entry's position field is 0, otherwise type 2.
        int i = this.headerCount;
        if (position < i) {
            return 0;
        }
        return this.items.get(position - i).position == 0 ? 1 : 2;
    }

    public void setItems(List<ItemRef> items) {
        this.items = items;
        // The count covers feature rows plus items. Three feature rows and ten items give 13.
        this.itemCount = this.headerCount + this.items.size();
        refreshData();
    }

    @Override // app.news.list.HeaderFooterAdapter
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        ItemRef itemRef = this.items.get(position - this.headerCount);
        // Section headers are bound without a click listener, so only user rows report selection.
        if (itemRef.position == 0) {
            ((SectionHeaderViewHolder) holder).bind(itemRef);
            return;
        }
        bindItem(holder, (User) itemRef.item);
        // The lambda captures the position given at bind time, and that position includes the
        // feature rows.
        holder.itemView.setOnClickListener(v -> listener.onPositionSelected(position));
    }

    public abstract void bindItem(RecyclerView.ViewHolder holder, User user);

    public static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        public SectionHeaderViewHolder(TextView label) {
            super(label);
            this.label = label;
        }

        /**
         * The codes "0", "1" and "other" map to the starred, admin and other section titles. Any
         * other string is shown as it is.
         */
        public void bind(ItemRef itemRef) {
            String text = (String) itemRef.item;
            if (TextUtils.equals(text, "0")) {
                this.label.setText(this.itemView.getResources().getString(R.string._Users_StarredSectionHeader));
            } else if (TextUtils.equals(text, "1")) {
                this.label.setText(this.itemView.getResources().getString(R.string._Users_AdminSectionHeader));
            } else if (TextUtils.equals(text, "other")) {
                this.label.setText(this.itemView.getResources().getString(R.string._Users_OtherSectionHeader));
            } else {
                this.label.setText(text);
            }
        }
    }
}
