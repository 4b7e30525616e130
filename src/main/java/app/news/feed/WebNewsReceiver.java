/*
 * Keeps an open web news screen in step with broadcasts. A news update or a new post is forwarded
 * with its id from the intent extras, and deleting the post the screen is linked to unlinks it.
 */
package app.news.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.news.WebNewsActivity;

public class WebNewsReceiver extends BroadcastReceiver {
    public final WebNewsActivity activity;

    public WebNewsReceiver(WebNewsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (action.equals(context.getString(R.string.KCOneNewsDidUpdateNotification))) {
            WebNewsActivity.notifyNewsChanged(activity, intent.getStringExtra("newsId"));
        } else if (action.equals(context.getString(R.string.KCCurrentUserDidCreateNewPostNotification))) {
            WebNewsActivity.notifyPostChanged(activity, intent.getStringExtra("postId"));
        } else if (action.equals(context.getString(R.string.KCLocalPostDidDeleteNotification))) {
            String postId = intent.getStringExtra("postId");
            // Only the post this screen is linked to matters, and an empty link never matches.
            if (!TextUtils.isEmpty(activity.linkedPostId) && activity.linkedPostId.equals(postId)) {
                if (activity.mWebView != null) {
                    String url = activity.mWebView.getUrl();
                    // Without a loaded URL nothing is re-handled, and the link is kept.
                    if (url != null) {
                        // The link is cleared first, so onUrlChanged sees no linked post when it
                        // handles the current URL again.
                        activity.linkedPostId = null;
                        activity.onUrlChanged(activity.mWebView.getUrl());
                    }
                }
            }
        }
    }
}
