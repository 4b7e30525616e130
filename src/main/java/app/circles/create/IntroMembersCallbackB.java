/*
 * Parse GetCallback that passes the fetched object and any error, with the AppUser and circle id
 * captured at construction, to EnterCircleIntroMembersActivity.onCurrentUserFetched.
 */
package app.circles.create;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import app.chat.invite.AppUser;

import me.velvilio.velvilio.ui.circles.create_circle.EnterCircleIntroMembersActivity;

public final class IntroMembersCallbackB implements GetCallback<ParseObject> {
    private final AppUser activity;
    private final String circleId;

    public IntroMembersCallbackB(AppUser activityRef, String circleId) {
        this.activity = activityRef;
        this.circleId = circleId;
    }

    @Override
    public final void done(ParseObject object, ParseException error) {
        this.onMembersFetched(object, error);
    }

    public final void onMembersFetched(ParseObject item, ParseException ex) {
        // Only the static handler it targets differs from the onCurrentUserSaved callback; object
        // and error pass through unchecked.
        EnterCircleIntroMembersActivity.onCurrentUserFetched(activity, circleId, item, ex);
    }
}
