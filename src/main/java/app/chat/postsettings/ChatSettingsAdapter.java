/*
 * Shows the ItemRef rows built by ChatSettingsActivity in a RecyclerView on top of
 * SettingsAdapter. Each row's tag picks the view type: 0 becomes a dark section header, 3 and 4
 * become user rows with a friend-state button, and any other tag takes its view type from the
 * row's DeepLinkRoute kind and is bound by the base class. User rows show a pending state when the
 * user's id is among the sent friend requests, and their clicks report the row position to the
 * listener. Rows must be supplied through setItems2 before any binding.
 */
package app.chat.postsettings;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;

import app.language.DeepLinkRoute;
import app.model2.User;
import app.data.realm.CachedUser;
import app.data.realm.FriendRequestList;
import app.news.list.ItemRef;
import app.news.list.PositionCallback;
import app.ui.settings.SettingViewHolder;
import app.ui.settings.SettingsAdapter;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewViewHolder;
import me.velvilio.velvilio.ui.users.common.SingleUserViewHolder;

public abstract class ChatSettingsAdapter extends SettingsAdapter {

    public boolean showEditActions;
    public boolean showFooterAction;
    public boolean showPosterActions;

    /**
     * Null until setItems2 is called; getItemType and bindItem index into it directly.
     */
    public List<ItemRef> items;

    public final String postId;
    public final FriendRequestList friendships;

    /**
     * Captured when the adapter is constructed and passed to each user row binding.
     */
    public final CachedUser currentUser = CachedUser.getCurrentUser();

    public ChatSettingsAdapter(PositionCallback callback, String postId, boolean showDividers, boolean showHeaders, FriendRequestList friendships) {
        super(callback, showDividers, showHeaders);

        this.postId = postId;
        this.friendships = friendships;
    }

    /**
     * Keeps itemCount in step with the list, so 5 rows give an itemCount of 5, then refreshes the
     * view.
     */
    public void setItems2(List<ItemRef> items) {
        this.items = items;
        this.itemCount = this.items.size();
        refreshData();
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Both user row types share one layout; the row tag only changes the source code used at
        // bind time.
        if (viewType == -5 || viewType == -4) {
            return new SingleUserViewHolder.UserActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.users_single_user_with_button, parent, false));
        } else if (viewType == -3) {
            return new RecyclerViewViewHolder.SectionHeaderDark(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_section_header_text_dark, parent, false));
        }
        return super.createItemHolder(parent, viewType);
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public int getItemType(int index) {
        ItemRef itemRef = this.items.get(index);
        // Tags 0, 3 and 4 map to the fixed types -3, -4 and -5. Every other row is cast to
        // DeepLinkRoute, which matches the rows tagged 8 in buildItems.
        switch (itemRef.position) {
            case 0:
                return -3;

            case 3:
                return -4;

            case 4:
                return -5;

            default:
                return ((DeepLinkRoute)itemRef.item).kind;
        }
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {
        ItemRef itemRef = this.items.get(position);
        switch (itemRef.position) {

            case 0:
                ((RecyclerViewViewHolder.SectionHeaderDark)holder).bind(itemRef, position != 0);
                break;

            case 3:
            case 4: {
                User friend = (User) itemRef.item;

                // Pending is false unless the friendships record is a valid managed object and its
                // sent requests contain this user's id.
                boolean isPending = ParseCloud.isManagedValid(this.friendships) && this.friendships.getSentRequestsOrEmpty().contains(friend.getObjectId());

                // Uses the same 702 and 703 source codes as
                // ChatSettingsActivity.onParticipantClicked.
                int source = itemRef.position == 3 ? 702 : 703;
                ((SingleUserViewHolder.UserActionViewHolder)holder).bindFriendState(friend, null, this.currentUser, isPending, source, this.postId);

                // The position captured at bind time is what the listener receives.
                holder.itemView.setOnClickListener(v -> listener.onPositionSelected(position));
                break;
            }

            // Settings Options
            default:
                DeepLinkRoute route = (DeepLinkRoute) itemRef.item;
                // Route rows are bound by the SettingsAdapter overload that takes the route.
                bindItem((SettingViewHolder)holder, position, route);
                break;
        }
    }

    /**
     * No list header is drawn: binding does nothing and no header holder is created.
     */
    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return null;
    }
}
