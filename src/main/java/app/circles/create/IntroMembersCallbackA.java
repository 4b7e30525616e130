/*
 * Parse GetCallback that passes the fetched object and any error, together with the AppUser and
 * circle id captured at construction, to EnterCircleIntroMembersActivity.onCurrentUserSaved.
 */
package app.circles.create;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import app.chat.invite.AppUser;

import me.velvilio.velvilio.ui.circles.create_circle.EnterCircleIntroMembersActivity;

public final class IntroMembersCallbackA implements GetCallback<ParseObject> {
    private final AppUser activity;
    private final String circleId;

    public IntroMembersCallbackA(AppUser activity, String circleId) {
        this.activity = activity;
        this.circleId = circleId;
    }

    public final void onMembersFetched(ParseObject item, ParseException ex) {
        EnterCircleIntroMembersActivity.onCurrentUserSaved(activity, circleId, item, ex);
    }

    @Override
    public final void done(ParseObject object, ParseException error) {
        // No null or error check happens here; both arguments go through unchanged.
        this.onMembersFetched(object, error);
    }
}
