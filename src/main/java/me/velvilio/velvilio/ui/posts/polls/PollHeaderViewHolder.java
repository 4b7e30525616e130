/*
 * Holds the views of a poll's header row and offers clonePoll, which opens the post composer for a
 * copy of an existing poll. clonePoll does nothing unless both the post and its bundle are loaded.
 * Otherwise it passes the bundle's object id to the composer, adds an ignoreDraft flag based on
 * the current user's stored draft, starts the activity and records two analytics events.
 */
package me.velvilio.velvilio.ui.posts.polls;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.parse.ParseCloud;

import io.realm.Realm;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.core.main.model.realm.PostDraft;
import app.chat.invite.AppUser;
import app.model2.Post;

import me.velvilio.velvilio.ui.create_post.CreatePostActivity;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;

public class PollHeaderViewHolder extends RecyclerView.ViewHolder
{
    public ImageView mPosterAvatarImageView;
    public EmojiTextView mPosterDisplayNameTextView;
    public TextView mPostTimePassedTextView;
    public Button mClonePollButton;
    public EmojiTextView mPollQuestionTextView;
    public TextView mPollPromptTextView;


    public PollHeaderViewHolder(View itemView)
    {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    public void clonePoll(Post poll, View view)
    {
        // Both checks must pass; the bundle is read immediately afterwards for its id.
        if(AppUtils.isPostLoaded(poll) && AppUtils.isBundleLoaded(poll.getBundle())) {

            Intent intent = new Intent(itemView.getContext(), CreatePostActivity.class);
            // The bundle's id is sent, not the post's; the analytics event below records the post
            // id instead.
            intent.putExtra("existingPollId", poll.getBundle().getObjectId());

            // This Realm is opened only for the draft lookup and is closed before the activity
            // starts, so nothing read from it may be used afterwards.
            Realm realm = ParseCloud.getRealm(AppUser.getCurrentUserId());
            intent.putExtra("ignoreDraft", ParseCloud.isManagedValid(PostDraft.findCurrentDraft(realm)));
            realm.close();

            itemView.getContext().startActivity(intent);
            AnalyticsTracker.trackEvent("Clone Poll Button Tapped",
                    AnalyticsTracker.buildProperties("Clone Post", poll.getObjectId()));
            AnalyticsTracker.trackLaunchCreatePostComposer(60);
        }
    }
}
