/*
 * Binds news rows for a list with a header and footer. setFeed swaps in the news list and item
 * count. bindItem fills each row with the headline, a strip of up to five avatars plus a count
 * label, an unread dot and a long-press handler. The avatars come from the first local post's
 * reactions when there are any, and otherwise from the current user and the friends who want to
 * chat.
 */
package app.news.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppUtils;
import app.data.realm.CachedUser;
import app.data.realm.LocalPost;
import app.chat.invite.News;
import app.model2.User;
import app.news.list.HeaderFooterAdapter;
import app.news.list.NewsActionListener;
import app.realm.migration.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.news.SingleNewsViewHolder;

public abstract class SingleNewsAdapter extends HeaderFooterAdapter {
    public List<News> newsItems = new ArrayList<>();

    public String feedTag;

    public NewsActionListener actionListener;

    /**
     * The list is stored by reference, not copied, and itemCount is synced so the base class
     * reports the right row count; notifyDataSetChanged then rebinds every row.
     */
    public void setFeed(String feedTag, List<News> newsItems) {
        this.feedTag = feedTag;
        this.newsItems = newsItems;
        this.itemCount = this.newsItems.size();
        this.notifyDataSetChanged();
    }

    @Override
    public void bindItem(final RecyclerView.ViewHolder holder, int position) {
        SingleNewsViewHolder viewHolder = (SingleNewsViewHolder) holder;
        // position is already an index into newsItems, because the base adapter has removed the
        // header offset.
        News news = newsItems.get(position);
        NewsActionListener listener = actionListener;

        viewHolder.mTitleTextView.setText(AppUtils.concatBoldWithSpace((CharSequence) news.getSourceName(), (CharSequence) news.getTitle()));

        // Rows are recycled, so avatars from the previous bind are cleared before new ones are
        // added.
        viewHolder.mAncillaryInfoLinearLayout.removeAllViews();

        int postReactionCount = 0;
        // Only the first local post for this news counts; with no post the reaction count stays 0
        // and the want-to-chat path is used.
        List<LocalPost> posts = LocalPost.findByNewsId(news.getObjectId());
        LocalPost post = posts.isEmpty() ? null : posts.get(0);
        if (post != null) {
            postReactionCount = post.getReactionIds().size();
        }

        int friendCount = news.getWantToChatFriendIds().size();
        // The current user adds one to the friend total; for example, 7 friends plus the user
        // gives 8.
        int wantToChatCount = friendCount + (news.isCurrentUserWantToChat() ? 1 : 0);

        // At most 5 avatars are shown
        List<User> users = new ArrayList<>();
        if (postReactionCount > 0) {
            int count = 0;

            for (String userId : post.getReactionIds()) {
                User user = AppUtils.findUserById(userId, null);
                users.add(user);
                if (++count >= 5) {
                    break;
                }
            }
        } else {
            if (news.isCurrentUserWantToChat()) {
                users.add(CachedUser.getCurrentUser());
            }

            if (friendCount > 0) {
                // With the user plus 7 friends, 1 + 7 > 5, so only the first 4 friend ids are
                // taken, filling 5 avatars; with 3 friends, all of them are taken.
                users.addAll(CachedUser.toUsers(
                    users.size() + friendCount <= 5 ? news.getWantToChatFriendIds() : news.getWantToChatFriendIds()
                        .subList(0, 5 - users.size())));
            }
        }

        if (CollectionUtils.isEmpty(users)) {
            viewHolder.mAncillaryInfoLinearLayout.setVisibility(View.GONE);
        } else {
            boolean isFirst = true;
            for (User user : users) {
                ImageView avatarImageView = (ImageView) LayoutInflater.from(viewHolder.mAncillaryInfoLinearLayout.getContext())
                    .inflate(R.layout.recycler_view_holder_single_news_single_user, viewHolder.mAncillaryInfoLinearLayout, false);
                // Users who are not loaded or not available still get a placeholder avatar, so the
                // number of images matches the user list.
                if (AppUtils.isUserLoadedAndAvailable(user)) {
                    AppUtils.loadAvatar(avatarImageView, user.getAvatarUrl(), 15f, user.getChatsInfoBubbleColorIndex());
                } else {
                    AppUtils.loadAvatar(avatarImageView, null, 15f, 0);
                }

                viewHolder.mAncillaryInfoLinearLayout.addView(avatarImageView);

                // The first avatar gets zero margins so the strip starts flush; later avatars keep
                // the margins from their layout.
                if (isFirst) {
                    isFirst = false;
                    ViewUtils.setMarginsDp(avatarImageView, 0f, 0f, 0f, 0f);
                }
            }

            TextView textView = (TextView) LayoutInflater.from(viewHolder.mAncillaryInfoLinearLayout.getContext())
                    .inflate(R.layout.recycler_view_holder_single_news_plus_more, viewHolder.mAncillaryInfoLinearLayout, false);
            String plusN;

            // The prefix counts only the people beyond the five shown: 8 reactions give "+3 ", and
            // with no reactions 8 want-to-chat people also give "+3 "; otherwise the prefix is
            // empty.
            if (postReactionCount > 5) {
                plusN = new StringBuilder("+").append(postReactionCount - 5).append(" ").toString();
            } else if (postReactionCount == 0 && wantToChatCount > 5) {
                plusN = new StringBuilder("+").append(wantToChatCount - 5).append(" ").toString();
            } else {
                plusN = "";
            }

            // Reactions select the chatting string in orange; the want-to-chat path selects the
            // bookmarked string in gray.
            textView.setText(
                String.format(
                    textView.getResources().getString(postReactionCount > 0 ? R.string._News_UsersChatting : R.string._News_UsersBookmarked), plusN
                )
            );

            textView.setTextColor(
                ResourcesCompat.getColor(textView.getResources(), postReactionCount > 0 ? R.color.VELVILIO_ORANGE_FF6C00 : R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, null));

            viewHolder.mAncillaryInfoLinearLayout.addView(textView);

            viewHolder.mAncillaryInfoLinearLayout.setVisibility(View.VISIBLE);
        }

        // The dot is hidden if the news was read either directly or through its post.
        viewHolder.mUnreadDotImageView.setVisibility(
                news.isReadByCurrentUser() || news.isReadByCurrentUserViaPost() ? View.GONE : View.VISIBLE
        );
        
        // A new long-click listener is set on every bind, so a recycled row acts on the news it
        // currently shows.
        viewHolder.itemView.setOnLongClickListener(
            new NewsLongClickListener(listener, news)
        );
    }
}
