/*
 * Closes the chat files screen when a post-update broadcast shows the post is gone. Other actions
 * are ignored, and only a chatType of 1 is checked: the activity finishes if its chat is not
 * loaded, or if the broadcast's postId matches the chat and isPostValid is false.
 */
package app.chatroom.files;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.helpers.AppUtils;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chatroom.chat_files.ChatFilesActivity;

public class PostUpdateReceiver extends BroadcastReceiver {

    public final ChatFilesActivity activity;

    public PostUpdateReceiver(ChatFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null || !action.equals(activity.getString(R.string.KCOnePostDidUpdateAndFetchNotification))) {
            return;
        }

        // kcone post did update
        if (activity.chatType == 1) {
            if (!AppUtils.isPostLoaded(activity.chat) || (activity.chat.getObjectId().equals(intent.getStringExtra("postId")) && !AppUtils.isPostValid(activity.chat))) {
                activity.finish();
            }
        }
    }
}
