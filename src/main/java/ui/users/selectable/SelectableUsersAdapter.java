/*
 * Lists matched contacts as PendingRecord rows. Each row shows the user, a description of how the
 * match was found, and a checkbox or a fixed check mark. selectedObjectIds is read during binding
 * and decides which boxes are checked. When selectable is false, rows show a check mark and no
 * click listener is set. setUsers replaces the list and itemCount together.
 */
package ui.users.selectable;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import app.contacts.model.PendingRecord;
import app.model2.User;
import app.news.list.HeaderFooterAdapter;
import app.news.list.PositionCallback;

import app.outline.ToStringHelper;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.users.common.SingleUserViewHolder;

public class SelectableUsersAdapter extends HeaderFooterAdapter {
    public final PositionCallback listener;
    public final boolean selectable;

    /**
     * Replaced by the owner as the selection changes; each row's user object id is checked against
     * it.
     */
    public List<String> selectedObjectIds = new ArrayList<>();
    public List<PendingRecord> users = new ArrayList<>();

    public SelectableUsersAdapter( PositionCallback listener, boolean selectable) {
        this.listener = listener;
        this.selectable = selectable;

        this.hasHeader = false;
        this.hasFooter = false;
    }

    /**
     * Keeps the list by reference, so itemCount reflects its size at this call until setUsers runs
     * again.
     */
    public void setUsers(List<PendingRecord> users) {
        this.users = users;
        this.itemCount = this.users.size();
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        // No header.
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        // No footer.
        return null;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        // Do nothing.
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
        // Nothing to do.
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = ToStringHelper.inflate(parent, R.layout.users_single_user_selectable_with_description, parent, false);
        return new SingleUserViewHolder.CheckBoxDescriptionViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        PendingRecord pendingRecord = users.get(position);
        User user = pendingRecord.parseObject;

        // Assigned exactly once in each branch below.
        final String description;
        // Status 2: matched by reverse search.
        if (pendingRecord.status == 2) {
            // Starts empty, so a null or empty getLocation() value falls through to the neutral
            // description instead of calling equals on null.
            String gender = "";
            if (!TextUtils.isEmpty(user.getLocation())) {
                gender = user.getLocation();
            }

            // Only the exact strings "Male" and "Female" pick a gendered text; any other value,
            // such as "male", gets the neutral one.
            if (gender.equals("Male")) {
                description = holder.itemView.getResources().getString(R.string._FindFriends_ReverseSearchMatchedSourceDescriptionForHis);
            } else if (gender.equals("Female")) {
                description = holder.itemView.getResources().getString(R.string._FindFriends_ReverseSearchMatchedSourceDescriptionForHer);
            } else {
                description = holder.itemView.getResources().getString(R.string._FindFriends_ReverseSearchMatchedSourceDescription);
            }
        } else {
            String originalDescription;
            // Status 1: Facebook friend; anything else: address book contact.
            if (pendingRecord.status == 1) {
                originalDescription = holder.itemView.getResources().getString(R.string._FacebookFriends_MatchedSourceDescription);
            } else {
                originalDescription = holder.itemView.getResources().getString(R.string._AddressBook_MatchedSourceDescription);
            }
            // The chosen source text is formatted with the record's objectId as its argument.
            description = String.format(originalDescription, pendingRecord.objectId);
        }

        SingleUserViewHolder.CheckBoxDescriptionViewHolder rowHolder = (SingleUserViewHolder.CheckBoxDescriptionViewHolder) holder;
        // A row counts as selected when its user's object id is in the current list.
        boolean isSelected = selectedObjectIds.contains(user.getObjectId());
        rowHolder.bindUser(user, false);
        Resources resources = rowHolder.itemView.getResources();
        // Three cases: not selectable shows check_mark whatever the selection; selectable and
        // selected shows the filled box; otherwise the empty box.
        rowHolder.checkBoxImageView.setImageDrawable(ResourcesCompat.getDrawable(resources,
                !selectable ? R.drawable.check_mark
                        : isSelected ? R.drawable.check_box_multiple_selected_22 : R.drawable.check_box_22, null));
        rowHolder.descriptionTextView.setText(description);
        // Taps are reported only when rows are selectable.
        if (selectable) {
            rowHolder.itemView.setOnClickListener(v -> this.listener.onPositionSelected(position));
        }
    }

    @Override
    public int getItemType(int position) {
        // Single item type.
        return 0;
    }
}
