/*
 * Sectioned user list whose user rows carry a check box. The check state and enabled state come
 * from the id lists selectedIds and disabledIds, which are read each time a row is bound, so the
 * list must be rebound after they change. The footer shows a pluralized count of unique contacts
 * in the items.
 */
package app.ui.users.list;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.outline.ToStringHelper;

import app.helpers.AppUtils;
import app.model2.User;
import app.news.list.PositionCallback;
import app.realm.migration.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewFooterViewHolder;
import me.velvilio.velvilio.ui.users.common.SingleUserViewHolder;

public class SelectableUserAdapter extends SectionedUserAdapter {
    /**
     * Users whose object id is listed here are dimmed and made non-interactive in bindItem.
     */
    public List<String> disabledIds = new ArrayList<>();
    public List<String> selectedIds = new ArrayList<>();
    public boolean selectMode;

    public SelectableUserAdapter(PositionCallback clickListener) {
        this.listener = clickListener;
        this.hasHeader = false;
        this.hasFooter = false;
    }

    @Override // app.ui.users.list.SectionedUserAdapter
    public RecyclerView.ViewHolder createUserViewHolder(ViewGroup parent) {
        View view = ToStringHelper.inflate(parent, R.layout.users_single_user_selectable, parent, false);
        return new SingleUserViewHolder.CheckBoxViewHolder(view);
    }

    @Override // app.ui.users.list.SectionedUserAdapter
    public void bindItem(RecyclerView.ViewHolder holder, User user) {
        SingleUserViewHolder.CheckBoxViewHolder userHolder = (SingleUserViewHolder.CheckBoxViewHolder) holder;
        // Both states are looked up by object id in plain lists, which is a linear scan per bound
        // row.
        boolean isSelected = this.selectedIds.contains(user.getObjectId());
        boolean isEnabled = !this.disabledIds.contains(user.getObjectId());
        userHolder.bindUser(user, false);
        Resources res = userHolder.itemView.getResources();
        // A selected user gets the multiple-selected check box drawable; everyone else gets the
        // plain one.
        userHolder.checkBoxImageView.setImageDrawable(ResourcesCompat.getDrawable(res, isSelected ? R.drawable.check_box_multiple_selected_22 : R.drawable.check_box_22, null));
        ViewUtils.setEnabledWithAlpha(userHolder.checkBoxImageView, isEnabled);
        ViewUtils.setEnabledWithAlpha(userHolder.mAvatarImageView, isEnabled);
        ViewUtils.setEnabledWithAlpha(userHolder.mDisplayNameTextView, isEnabled);
        // A disabled row view does not deliver clicks, so the listener set by SectionedUserAdapter
        // does not fire for disabled users.
        userHolder.itemView.setEnabled(isEnabled);
    }

    @Override // app.news.list.HeaderFooterAdapter
    public void bindFooter(RecyclerView.ViewHolder holder) {
        int count;
        int i;
        if (this.selectMode) {
            count = AppUtils.countUniqueContacts(this.items, false);
        } else {
            count = AppUtils.countUniqueContacts(this.items, false);
        }
        Resources res = holder.itemView.getResources();
        // Select mode labels the count as members; otherwise it is labelled as friends.
        if (this.selectMode) {
            i = R.plurals._Users_Members;
        } else {
            i = R.plurals._Users_Friends;
        }
        // The count both chooses the plural form and fills the format argument. For example, 1
        // uses the singular form with "1".
        String description = res.getQuantityString(i, count, Integer.valueOf(count));
        ((RecyclerViewFooterViewHolder.TextFooterViewHolder) holder).bindText(description, R.color.MEDIUM_GRAY_COLOR_666666, 16.0f);
    }
}
