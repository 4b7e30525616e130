/*
 * Sets up the shared wall adapter for a single circle and fills its header from that Circle on
 * each bind. The constructor sets the inherited fields that WallsPostsAdapter reads: mode,
 * listener, source, sourceId and the header and footer flags. createHeaderHolder builds a
 * CircleWallHeaderViewHolder bound to the circle and source. bindHeader then shows or hides each
 * header section according to the circle and the current user, and wires taps to the holder's open
 * methods.
 */
package me.velvilio.velvilio.views.posts.circle;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.invite.AppUser;
import app.data.realm.CachedUser;
import app.helpers.AppUtils;
import app.model2.Circle;
import app.model2.User;
import app.news.list.NewsActionListener;
import app.ui.posts.holder.WallsPostsAdapter;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.posts.circles.CircleWallHeaderViewHolder;

/**
 * Posts of one circle's wall, under a header with the circle's logo, owner, join button, the
 * pending join requests entry for admins and the circle's system tags and hashtags.
 */
public class CircleWallAdapter extends WallsPostsAdapter {

    /**
     * Read by both createHeaderHolder and bindHeader, so a new circle reaches the header only when
     * the header is next bound.
     */
    public Circle circle;

    /**
     * sourceType and sourceId say which screen opened the wall; the header's taps pass them on.
     */
    public CircleWallAdapter(NewsActionListener _listener, Circle _circle, int sourceType, String _sourceId) {
        mode = 3;
        listener = _listener;
        circle = _circle;
        source = sourceType;
        sourceId = _sourceId;
        // Both flags make the base adapter reserve an extra row around the posts, which is why
        // createHeaderHolder and bindHeader are called.
        hasHeader = true;
        hasFooter = true;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_header_posts_circle, parent, false);
        return new CircleWallHeaderViewHolder(v, circle, source, sourceId);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        final CircleWallHeaderViewHolder pHolder = (CircleWallHeaderViewHolder) holder;
        final Circle headerCircle = circle;

        AppUtils.loadCircleAvatar(pHolder.mCircleLogoImageView, headerCircle.getAvatarUrl(), 60f);

        // Owner
        String ownerId = headerCircle.getLocale();
        // getLocale is read as the owner's user id. An empty id skips the lookup, and a null user
        // from getUserById hides the label entirely instead of showing it.
        User owner = !TextUtils.isEmpty(ownerId) ? AppUtils.getUserById(ownerId, null) : null;
        if (owner != null) {
            pHolder.mOwnerLabelTextView.setText(String.format(pHolder.itemView.getResources().getString(R.string._Circles_OwnerLabel),
                    AppUtils.getDisplayName(owner, "?", 0)));
            pHolder.mOwnerLabelTextView.setVisibility(View.VISIBLE);
        } else {
            pHolder.mOwnerLabelTextView.setVisibility(View.GONE);
        }

        // A non-member who may request to join gets the join button.
        if (!headerCircle.isCurrentUserMember() && AppUtils.canRequestToJoin(headerCircle)) {
            // Whether the circle is auto-approvable for the cached current user picks only the
            // button text; the click handler is the same in both cases.
            pHolder.mJoinCircleButton.setText(AppUtils.isAutoApprovable(headerCircle, CachedUser.getCurrentUser())
                    ? R.string._CircleWall_RequestToJoinAutoApprovableButtonText : R.string._CircleWall_RequestToJoinButtonText);
            pHolder.mJoinCircleButton.setOnClickListener(view -> pHolder.openSendJoinCircleRequest(headerCircle, source, sourceId, view));
            pHolder.mJoinCircleButton.setVisibility(View.VISIBLE);
        } else {
            pHolder.mJoinCircleButton.setVisibility(View.GONE);
        }

        // Admins get the entry to the circle's pending join requests.
        if (headerCircle.getKeywords().contains(AppUser.getCurrentUserId())) {
            pHolder.mFeatureTextView.setText(R.string._Walls_PendingJoinCircleRequests);
            pHolder.mFeatureWrapperFrameLayout.setVisibility(View.VISIBLE);
        } else {
            pHolder.mFeatureWrapperFrameLayout.setVisibility(View.GONE);
        }

        // Chips: curated, then polls, then the circle's post hashtags.
        pHolder.mHashtagsLinearLayout.removeAllViews();
        // Only the first chip added gets true, whichever section it comes from. For example, with
        // no curated tag but a poll tag, the poll chip is the first one.
        boolean isFirstHashtagView = true;
        String curatedTag = pHolder.itemView.getResources().getString(R.string.KCSystemTagCuratedPost);
        String pollTag = pHolder.itemView.getResources().getString(R.string.KCSystemTagPoll);
        if (headerCircle.getFollowers().contains(curatedTag)) {
            pHolder.addHashtagView(AppUtils.formatSystemTag(pHolder.itemView.getResources().getString(R.string._CircleWall_CuratedPostsSystemTag)),
                    view -> pHolder.openCuratedPosts(headerCircle, view), true);
            isFirstHashtagView = false;
        }
        if (headerCircle.getFollowers().contains(pollTag)) {
            pHolder.addHashtagView(AppUtils.formatSystemTag(pHolder.itemView.getResources().getString(R.string._CircleWall_PostsWithPollsSystemTag)),
                    view -> pHolder.openPollPosts(headerCircle, view), isFirstHashtagView);
            isFirstHashtagView = false;
        }
        // Each getRules entry becomes a chip reading "#" plus the tag, which opens a hashtag
        // search within this circle.
        for (final String hashtag : headerCircle.getRules()) {
            pHolder.addHashtagView(TextUtils.concat("#", hashtag), view -> pHolder.openHashtagSearch(headerCircle, hashtag, view), isFirstHashtagView);
            isFirstHashtagView = false;
        }
        // If the flag is still true, no chip was added, so the whole section is hidden rather than
        // left empty.
        pHolder.mHashtagsSectionRelativeLayout.setVisibility(isFirstHashtagView ? View.GONE : View.VISIBLE);
    }
}
