/*
 * Adapts the shared posts adapter to one user's wall: a header row built from the user and a
 * contact request, a footer, and two extra row kinds mixed among ordinary posts. Each item's
 * wrapper.position picks its kind, and bindItem and getItemType must agree on it so that the
 * holder casts hold. Footprint and joined-chat rows record an analytics event on tap and then open
 * the single post screen.
 */
package app.posts.userwall;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;

import app.analytics.AnalyticsTracker;
import app.helpers.AppUtils;
import app.model2.User;
import app.language.TypedValue2;
import app.data.realm.CircleMember;
import app.data.realm.ContactRequest;
import app.data.realm.LocalPost;
import app.chat.message.PostChatState;
import app.news.list.NewsActionListener;
import app.ui.posts.holder.WallsPostsAdapter;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.posts.common.footprint.SinglePostFootprintViewHolder;
import me.velvilio.velvilio.ui.posts.single.SinglePostActivity;
import me.velvilio.velvilio.ui.posts.users.UserWallHeaderViewHolder;

public class UserWallAdapter extends WallsPostsAdapter {

    /**
     * Whose wall this is. Its display name labels the footprint and joined-chat rows.
     */
    public final User user;

    /**
     * Public and handed to the header holder on each bind, so a new value shows once the header is
     * rebound.
     */
    public ContactRequest header;

    /**
     * loadedCount and nextPageToken are only forwarded to the header holder in bindHeader.
     */
    public UserWallAdapter(NewsActionListener _listener, User _user, int _loadedCount, String _nextPageToken) {
        mode = 4;
        listener = _listener;
        user = _user;
        loadedCount = _loadedCount;
        nextPageToken = _nextPageToken;
        hasHeader = true;
        hasFooter = true;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_header_posts_user, parent, false);
        return new UserWallHeaderViewHolder(v);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {

        final TypedValue2 wrapper = items.get(position);

        // 1: footprint of a recent post chat, 0: a recently joined chat
        if (wrapper.position == 1) {

            // Position 1 items must hold a CircleMember and get a SinglePostFootprintViewHolder,
            // or these casts throw.
            CircleMember circleMember = (CircleMember) wrapper.item;

            final SinglePostFootprintViewHolder pHolder = (SinglePostFootprintViewHolder) holder;
            pHolder.bindPostFootprint(circleMember, AppUtils.getDisplayName(user, null, R.string._ThisUser));

            holder.itemView.setOnClickListener((view -> {
                // Taps do nothing once the managed object is no longer valid. The label is
                // "Joined" for a loaded, hidden chat, "Not Joined" for a loaded chat that is not
                // hidden, and "Not Fetched" when the chat is not loaded. All three cases navigate.
                if (ParseCloud.isManagedValid(circleMember)) {
                    if (AppUtils.isPostLoaded(circleMember.getChat())) {
                        if (circleMember.getChat().isHidden()) {
                            AnalyticsTracker.trackTapFootprintOnUserWall("Joined");
                        } else {
                            AnalyticsTracker.trackTapFootprintOnUserWall("Not Joined");
                        }
                    } else {
                        AnalyticsTracker.trackTapFootprintOnUserWall("Not Fetched");
                    }
                    AppUtils.startActivityWithString(holder.itemView.getContext(), SinglePostActivity.class, "postId", circleMember.getPostId());
                }
            }));

        } else if ((wrapper.position == 0) && (((PostChatState) wrapper.item).post.isReported())) {

            // Only reported posts get the joined-chat layout. Other position 0 rows fall through
            // to the base binding, matching getItemType.
            final LocalPost joinedPost = ((PostChatState) wrapper.item).post;

            final SinglePostFootprintViewHolder pHolder = (SinglePostFootprintViewHolder) holder;
            pHolder.bindJoinedChat(joinedPost, AppUtils.getDisplayName(user, null, R.string._ThisUser));

            holder.itemView.setOnClickListener((view -> {
                // Unlike a footprint, a tap on a joined chat whose post is not loaded does
                // nothing: no tracking and no navigation.
                if (AppUtils.isPostLoaded(joinedPost)) {
                    if (joinedPost.isHidden()) {
                        AnalyticsTracker.trackTapNewsChatOnUserWall("Joined");
                    } else {
                        AnalyticsTracker.trackTapNewsChatOnUserWall("Not Joined");
                    }
                    AppUtils.startActivityWithString(holder.itemView.getContext(), SinglePostActivity.class, "postId", joinedPost.getObjectId());
                }
            }));

        } else {
            super.bindItem(holder, position);
        }
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        // Forwards the header field, the paging values from the constructor and the current
        // displayState.
        final UserWallHeaderViewHolder pHolder = (UserWallHeaderViewHolder) holder;
        pHolder.bind(listener, user, loadedCount, nextPageToken, displayState, header);
    }

    /**
     * Every position 0 item is cast to PostChatState here, so such items must carry one. Reported
     * ones get type -4, and bindItem casts their holder to SinglePostFootprintViewHolder. All
     * other rows, footprints included, keep the base type.
     */
    @Override
    public int getItemType(int position) {
        TypedValue2 wrapper = items.get(position);
        if ((wrapper.position == 0) && (((PostChatState) wrapper.item).post.isReported())) {
            return -4;
        }
        return super.getItemType(position);
    }

}
