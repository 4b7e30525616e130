package app.shared.core.ui.posts.userwall;

import android.view.View;

import app.model2.User;

import me.velvilio.velvilio.ui.posts.users.UserWallHeaderViewHolder;

/**
 * Click on one of the user's hashtag chips in the wall header; hands the user, the hashtag and the
 * source pair to the header, which opens the search of the user's posts with that hashtag.
 */
public class HashtagClickListener implements View.OnClickListener {
    public final UserWallHeaderViewHolder holder;
    public final User user;
    public final String hashtag;
    public final int source;
    public final String sourceId;

    public HashtagClickListener(UserWallHeaderViewHolder holder, User user, String hashtag, int source, String sourceId) {
        this.holder = holder;
        this.user = user;
        this.hashtag = hashtag;
        this.source = source;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        this.holder.onHashtagClick(this.user, this.hashtag, this.source, this.sourceId, view);
    }
}
