/*
 * Adapts a Parse fetch of a chat invitation to RealtimeManager.onChatInvite, passing on the user
 * id captured when the fetch began together with the fetched object and any error.
 */
package app.push.handlers;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import app.chat.invite.ChatInvitation;

public final class ChatInvitationFetchCallback implements GetCallback<ParseObject> {
    private final String currentUserId;

    public ChatInvitationFetchCallback(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public final void handleResult(ParseObject object, ParseException exception) {
        RealtimeManager.onChatInvite(currentUserId, (ChatInvitation) object, exception);
    }

    @Override
    public final void done(ParseObject object, ParseException throwable) {
        // The cast assumes the fetched object is a ChatInvitation; a null object from a failed
        // fetch passes through it unchanged.
        handleResult((ChatInvitation) object, throwable);
    }
}
