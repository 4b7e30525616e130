/*
 * Shows users in rows, each with a subtitle and an action button, followed by a plain-text footer
 * and no header. Pending status is worked out per row from the viewer's sent requests. The cached
 * current user and the shared actionLabel are passed to every row's bind. Row taps report the
 * position through PositionCallback.
 */
package ui.users.button;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;

import app.outline.ToStringHelper;

import app.chat.invite.AppUser;
import app.data.realm.CachedUser;
import app.data.realm.FriendRequestList;
import app.news.list.HeaderFooterAdapter;
import app.news.list.PositionCallback;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewFooterViewHolder;
import me.velvilio.velvilio.ui.users.common.SingleUserViewHolder;

public class UsersWithButtonAdapter extends HeaderFooterAdapter {
        public final PositionCallback listener;
        public final FriendRequestList viewer;
        /**
         * Fetched once when the adapter is built and reused for every row.
         */
        public final CachedUser userCache = CachedUser.getCurrentUser();
        /**
         * The owner sets users and subtitles; subtitles may be shorter than users but must not be
         * null.
         */
        public List<AppUser> users;

        /**
         * Passed as-is to every row's bind.
         */
        public String actionLabel;
    public List<String> subtitles;

    public UsersWithButtonAdapter(FriendRequestList viewer, PositionCallback listener) {
        this.viewer = viewer;
        this.listener = listener;

        this.hasHeader = false;
        this.hasFooter = true;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        // No header.
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        View view = ToStringHelper.inflate(parent, R.layout.recycler_view_footer_plain_text, parent, false);
        return new RecyclerViewFooterViewHolder.TextFooterViewHolder(view);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        // Do nothing.
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
        RecyclerViewFooterViewHolder.TextFooterViewHolder recyclerViewHolder = (RecyclerViewFooterViewHolder.TextFooterViewHolder) holder;
        recyclerViewHolder.bindText(holder.itemView.getContext().getString(R.string._UsersBundle_FooterText), R.color.SILVER_COLOR_EFEFF4, 12);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = ToStringHelper.inflate(parent, R.layout.users_single_user_with_button, parent, false);
        return new SingleUserViewHolder.UserActionViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        AppUser user = users.get(position);
        // A missing subtitle falls back to an empty string. For example, with 3 users and 2
        // subtitles, position 2 gets "".
        String subtitle = subtitles.size() > position ? subtitles.get(position) : "";
        // Counts as pending only when ParseCloud.isManagedValid(viewer) holds and the user's id is among the
        // sent requests. Otherwise it is false.
        boolean isPending = ParseCloud.isManagedValid(viewer) ?
                viewer.getSentRequestsOrEmpty().contains(user.getObjectId()) : false;

        SingleUserViewHolder.UserActionViewHolder rowHolder = (SingleUserViewHolder.UserActionViewHolder) holder;
        rowHolder.bindFriendState(user, subtitle, userCache, isPending, 501, actionLabel);
        // The click reports the position captured at this bind.
        rowHolder.itemView.setOnClickListener(v -> this.listener.onPositionSelected(position));
    }

    @Override
    public int getItemType(int position) {
        // Single item type.
        return 0;
    }
}
