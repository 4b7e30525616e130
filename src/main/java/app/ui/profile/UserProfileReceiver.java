/*
 * Keeps an open user profile in step with app-wide broadcasts, matching each action against string
 * resources. User and server update events refresh or reload the screen, while circle, post and
 * deletion events clear the shown latest post when it should no longer appear and rebind the
 * profile. A screenshot event on the user's own resumed profile slides in a share overlay and logs
 * it.
 */
package app.ui.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import org.apache.commons.collections4.CollectionUtils;

import app.outline.ToStringHelper;

import app.model2.Post;
import app.helpers.AppUtils;
import app.helpers.ScreenType;
import app.wechat.share.WeChatManager;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.views.ShareScreenshotView;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;

public class UserProfileReceiver extends BroadcastReceiver {

    public final UserProfileActivity activity;

    public UserProfileReceiver(UserProfileActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // This action and the server update job start and finish events call refresh; friend
            // and sent-request changes call reload instead.
            if (action.equals(activity.getString(R.string.KCCurrentUserDidUpdateNotification))) {
                UserProfileActivity.refresh(activity);

            } else if (action.equals(activity.getString(R.string.KCCurrentUserFriendsDidUpdateNotification))
                    || action.equals(activity.getString(R.string.KCLocalSentFriendRequestsListDidUpdateNotification))) {
                UserProfileActivity.reload(activity);

            } else if (action.equals(activity.getString(R.string.KCCurrentUserDidLeaveCircleNotification))) {
                String circleId = intent.getStringExtra("circleId");
                // Only for a valid profile user; since && binds tighter than ||, the post is
                // cleared when invalid, or when it lists circle ids, includes the left circle and
                // is restricted to circles, so for ids A and B and leaving B a restricted post is
                // cleared and an unrestricted one kept.
                if (AppUtils.isUserValid(activity.user)) {
                    // Drop the shown post when it is gone or tied to the circle that was left
                    if (!AppUtils.isPostValid(activity.latestPost)
                            || !CollectionUtils.isEmpty(activity.latestPost.getCircleIds())
                            && activity.latestPost.getCircleIds().contains(circleId)
                            && AppUtils.isRestrictedToCircles(activity.latestPost)) {
                        activity.latestPost = null;
                        activity.bindProfile();
                    }
                    // The shown circles are reloaded and redrawn whether or not the post was
                    // dropped.
                    activity.loadShowCircles();
                    activity.updateShowCircles();
                }

            } else if (action.equals(activity.getString(R.string.KCOnePostDidUpdateAndFetchNotification))) {
                // Drop the shown post when it is gone, deleted or no longer visible
                if (!AppUtils.isPostValid(activity.latestPost) || activity.latestPost.isDeleted()
                        || AppUtils.isRestrictedToCircles(activity.latestPost) && !activity.latestPost.isPublic()
                        && (CollectionUtils.isEmpty(activity.latestPost.getCircleIds())
                        || !AppUtils.isPostVisible((Post) activity.latestPost)
                        || !AppUtils.isPostAccessible(activity.latestPost))) {
                    // The post is cleared when invalid or deleted, or when it is circle-restricted
                    // and not public and also has no circle ids, is not visible or is not
                    // accessible.
                    activity.latestPost = null;
                    activity.bindProfile();
                }

            } else if (action.equals(activity.getString(R.string.KCLocalPostDidDeleteNotification))) {
                String postId = intent.getStringExtra("postId");
                // The id comparison runs only when the post is stored and the broadcast carried a
                // non-empty postId.
                if (!AppUtils.isPostStored(activity.latestPost)
                        || !TextUtils.isEmpty(postId) && activity.latestPost.getObjectId().equals(postId)) {
                    activity.latestPost = null;
                    activity.bindProfile();
                }

            } else if (action.equals(activity.getString(R.string.KCServerModelUpdateJobWillBeginNotification))
                    || action.equals(activity.getString(R.string.KCServerModelUpdateJobDidFinishNotification))) {
                UserProfileActivity.refresh(activity);

            } else if (action.equals(activity.getString(R.string.KCUserDidTakeScreenshotNotification))) {
                // Requiring screenshotView to be null keeps a second overlay from opening while
                // one is shown; the SELF check means the ternary below always picks the
                // current-user subtitle.
                if (activity.resumed && activity.screenshotView == null && WeChatManager.isInstalled()
                        && AppUtils.isUserValid(activity.user)
                        && activity.relationship == UserProfileActivity.ProfileMode.SELF) {
                    RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.userProfileWrapper);
                    activity.screenshotView = ShareScreenshotView.create(activity, layout,
                            activity.relationship == UserProfileActivity.ProfileMode.SELF
                            ? R.string._ShareScreenshotView_ShareCurrentUserSubtitle
                            : R.string._ShareScreenshotView_ShareUserSubtitle,
                            option -> activity.shareScreenshot(layout, option));
                    activity.screenshotView.slideIn(layout, () -> activity.clearScreenshotView());
                    // The event is logged with the profile user's name and the screen name for the
                    // profile screenshot type.
                    ToStringHelper.logEvent("Share Screenshot View", activity.user.getUsername(), "Source",
                            AppUtils.getScreenName(ScreenType.USER_PROFILE_SCREENSHOT),
                            "Show Share Screenshot View for User");
                }
            }
        }
    }
}
