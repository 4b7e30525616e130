/*
 * Routes app-wide broadcast actions to the chat room screen it was built with, and turns a
 * screenshot broadcast into a share prompt. onReceive compares the action with a series of string
 * resources read from the activity; only the first match runs, and most matches hand off to a
 * static ChatRoomActivity handler that receives the activity. An action that matches no string, or
 * a null action, does nothing. The screenshot branch also reads and writes the activity's
 * shareScreenshotView field, which makes sure only one share view is shown at a time.
 */
package app.chatroom.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import app.helpers.AppUtils;
import app.helpers.ScreenType;
import app.analytics.AnalyticsTracker;
import app.wechat.share.WeChatManager;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chatroom.ChatRoomActivity;
import me.velvilio.velvilio.ui.general.views.ShareScreenshotView;

public class ChatRoomReceiver extends BroadcastReceiver {
    /**
     * Every branch reads its action names and state from this activity, so the receiver stays tied
     * to the activity instance it was built with.
     */
    public final ChatRoomActivity activity;

    public ChatRoomReceiver(ChatRoomActivity chatRoomActivity) {
        activity = chatRoomActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null) {
            if (action.equals(activity.getString(R.string.KCCirclesDidFetchNotification))) {
                ChatRoomActivity.refreshSharedPostStates(activity);
            } else if (action.equals(activity.getString(R.string.KCOneCircleDidUpdateNotification))) {
                // The circle and post branches pass only the id extra to their handlers; a missing
                // extra arrives as null.
                ChatRoomActivity.handleChatRecordRemoved(activity, intent.getStringExtra("circleId"));
            } else if (action.equals(activity.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
                ChatRoomActivity.refreshPostState(activity, intent.getStringExtra("circleId"));
            } else if (action.equals(activity.getString(R.string.KCChatMessageDidSendNotification))) {
                ChatRoomActivity.handleChatMessagePlaceholder(activity, intent);
            } else if (action.equals(activity.getString(R.string.KCChatMessageDidFailSendingNotification))) {
                ChatRoomActivity.handleChatMessageError(activity, intent);
            } else if (action.equals(activity.getString(R.string.KCChatMessageDidRecallNotification))) {
                ChatRoomActivity.handleChatMessageUpdate(activity, intent);
            } else if (action.equals(activity.getString(R.string.KCOnePostDidUpdateAndFetchNotification))) {
                ChatRoomActivity.handlePostUpdated(activity, intent.getStringExtra("postId"));
            } else if (action.equals(activity.getString(R.string.KCLocalPostDidDeleteNotification))) {
                ChatRoomActivity.handlePostRemoved(activity, intent.getStringExtra("postId"));
            } else if (action.equals(activity.getString(R.string.KCCurrentUserDidUpdateNotification))) {
                ChatRoomActivity.handleAccessChange(activity);
            } else if (action.equals(activity.getString(R.string.KCCurrentUserFriendsDidUpdateNotification))) {
                ChatRoomActivity.refreshSharedPostCounts(activity);
            } else if (action.equals(activity.getString(R.string.KCPostLatestChatMessagesDidUpdateNotification))) {
                ChatRoomActivity.handleLocalChatMessage(activity, intent);
            } else if (action.equals(activity.getString(R.string.KCDidReceiveNewChatMessageNotification))) {
                ChatRoomActivity.handleLocalChatRecordSaved(activity, intent);
            } else if (action.equals(activity.getString(R.string.KCChatMessagesSinceLastRecordDidFetchNotification))) {
                ChatRoomActivity.handleNewChatMessages(activity, intent);
            } else if (action.equals(activity.getString(R.string.KCLocalChatRecordDidCreateBySendingMessageNotification))) {
                ChatRoomActivity.handleLocalChatRecordCreated(activity, intent);
            } else if (action.equals(activity.getString(R.string.KCServerModelUpdateJobWillBeginNotification))) {
                ChatRoomActivity.handleFollowPostJobFinished(activity, intent);
            } else if (action.equals(activity.getString(R.string.KCServerModelUpdateJobDidFinishNotification))) {
                ChatRoomActivity.handleFollowPostJobFinished(activity, intent);
            } else if (action.equals(activity.getString(R.string.KCUserDidTakeScreenshotNotification))) {
                // A share view is offered only when all of these hold: the activity is resumed,
                // the chat room type is 1, no share view is already showing, WeChat is installed,
                // and the post is loaded, not anonymous and has a non-empty group id. The null
                // check on shareScreenshotView stops repeated screenshots from stacking views.
                if (activity.resumed
                        && activity.chatRoomType == 1
                        && activity.shareScreenshotView == null
                        && WeChatManager.isInstalled()
                        && AppUtils.isLocalPostLoaded(activity.post)
                        && !activity.post.isAnonymous()
                        && !TextUtils.isEmpty(activity.post.getGroupId())) {

                    final RelativeLayout parentView = activity.findViewById(R.id.chatRoomBaseRelativeLayout);
                    // Storing the new view in the activity's field is what makes the null check
                    // above block a second one. Tapping the view calls showShareScreenshot with
                    // the same parent layout.
                    activity.shareScreenshotView = ShareScreenshotView.create(activity, parentView, R.string._ShareScreenshotView_SharePostSubtitle, (View view) -> {
                        activity.showShareScreenshot(parentView, view);
                    });

                    // The callback passed to slideIn calls clearShareScreenshotView, which lets a
                    // later screenshot show a new prompt.
                    activity.shareScreenshotView.slideIn(parentView, () -> {
                        activity.clearShareScreenshotView();
                    });

                    // The group id is read through postChatState.post rather than activity.post,
                    // which was the object checked above.
                    AnalyticsTracker.trackShareScreenshotViewPost(activity.postChatState.post.getGroupId(), AppUtils.getScreenName(ScreenType.CHAT_ROOM_SCREENSHOT));
                }
            }
        }
    }
}
