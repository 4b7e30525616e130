/*
 * Lists circle members through SectionedUserAdapter, with no header and a footer showing a member
 * count. Each row uses a plain user holder and is bound with a flag that marks the signed-in user.
 * The footer counts the unique contacts in items through AppUtils and picks the plural string for
 * that number.
 */
package app.circles.settings;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.invite.AppUser;
import app.helpers.AppUtils;
import app.model2.User;
import app.news.list.PositionCallback;
import app.ui.users.list.SectionedUserAdapter;

import app.outline.ToStringHelper;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewFooterViewHolder;
import me.velvilio.velvilio.ui.users.common.SingleUserViewHolder;

public class EditCircleMembersAdapter extends SectionedUserAdapter {

    public EditCircleMembersAdapter(PositionCallback listener) {
        this.listener = listener;
        this.headerCount = 0;
        this.hasHeader = false;
        this.hasFooter = true;
    }

    @Override
    public RecyclerView.ViewHolder createUserViewHolder(ViewGroup parent) {
        View view = ToStringHelper.inflate(parent, R.layout.users_single_user_standard, parent, false);

        return new SingleUserViewHolder.PlainViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, User user) {
        final SingleUserViewHolder.PlainViewHolder vh = (SingleUserViewHolder.PlainViewHolder) holder;
        // True only for the row whose object id equals the current user id; the current id is
        // dereferenced, so it must be non-null whenever rows bind.
        final boolean nowningMember = AppUser.getCurrentUserId().equals(user.getObjectId());

        vh.bindUser(user, nowningMember);
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
        final int count = AppUtils.countUniqueContacts(this.items, true);
        // The count goes in twice: once to choose the plural form and once as the format argument.
        // In English, for example, 1 picks the "one" form and 3 picks the "other" form, each
        // showing the number.
        final String footer = holder.itemView.getResources().getQuantityString(R.plurals._Users_Members, count, count);
        final RecyclerViewFooterViewHolder.TextFooterViewHolder footerViewHolder = (RecyclerViewFooterViewHolder.TextFooterViewHolder) holder;

        footerViewHolder.bindText(footer, R.color.MEDIUM_GRAY_COLOR_666666, 16.0f);
    }
}
