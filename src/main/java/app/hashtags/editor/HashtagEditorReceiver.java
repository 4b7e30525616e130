/*
 * Listens for local broadcasts on behalf of the hashtag editor screen and closes that screen when
 * what it edits can no longer be edited there. The broadcast action is compared against four
 * string resources, and each action gets its own check. A post update or a circle update re-reads
 * the post, and a local delete goes through a shared helper. Leaving a circle finishes the screen
 * when that circle is among the screen's circle ids.
 */
package app.hashtags.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.chat.invite.AppUser;
import app.helpers.AppUtils;
import app.model2.Post;

import io.realm.Realm;

import org.apache.commons.collections4.CollectionUtils;

import me.velvilio.velvilio.R;

public class HashtagEditorReceiver extends BroadcastReceiver {
    /**
     * The receiver reads postId, circleIds and fullEditor from this activity when each broadcast
     * arrives, so it sees the values held at that moment.
     */
    public final PostHashtagsEditorActivity activity;

    public HashtagEditorReceiver(PostHashtagsEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action == null) {
            return;
        }

        if (action.equals(activity.getString(R.string.KCOnePostDidUpdateAndFetchNotification))) {
            Realm realm = null;

            String postId = activity.postId, updatedPostId = intent.getStringExtra("postId");
            // Updates for other posts are ignored, and so is every update when the screen edits a
            // post that has no id yet.
            if (TextUtils.isEmpty(postId) || !postId.equals(updatedPostId)) {
                return;
            }

            Post post = AppUtils.findPostById(updatedPostId, realm);

            // The screen closes when the updated post is no longer loaded or has become pinned.
            if (!AppUtils.isPostLoaded(post) || post.isPinnedPost()) {
                activity.finish();
            }
        } else if (action.equals(activity.getString(R.string.KCLocalPostDidDeleteNotification))) {
            Realm realm = null;

            AppUtils.handleLocalPostDeleted(
                    activity,
                    AppUtils.findPostById(activity.postId, realm),
                    activity.postId,
                    intent.getStringExtra("postId"));
        } else if (action.equals(activity.getString(R.string.KCOneCircleDidUpdateNotification))) {
            String updatedCircleId = intent.getStringExtra("circleId");
            if (CollectionUtils.isEmpty(activity.circleIds) || !activity.circleIds.contains(updatedCircleId)) {
                return;
            }

            // Only the full editor of an existing post re-checks the post. It closes unless the
            // current user is the author or the post still has a visible chat.
            if (activity.postId != null && activity.fullEditor) {
                Realm realm = null;
                Post post = AppUtils.findPostById(activity.postId, realm);
                if (!AppUtils.isPostLoaded(post) || (!post.getAuthor()
                        .getObjectId()
                        .equals(AppUser.getCurrentUserId()) &&
                                                    !AppUtils.hasVisibleChat(post))) {
                    activity.finish();
                }
            }
        } else if (action.equals(activity.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
            String leftCircleId = intent.getStringExtra("circleId");
            if (activity.circleIds.contains(leftCircleId)) {
                activity.finish();
            }
        }
    }
}
