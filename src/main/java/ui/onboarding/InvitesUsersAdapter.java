/*
 * A circle membership adapter built with both boolean flags false, forwarding the given position
 * callback.
 */
package ui.onboarding;

import app.circles.list.CircleMembershipAdapter;
import app.news.list.PositionCallback;

public class InvitesUsersAdapter extends CircleMembershipAdapter {
    public InvitesUsersAdapter(PositionCallback listener) {
        super(listener, false, false);
    }
}
