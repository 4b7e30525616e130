/*
 * Bolts continuation that takes the auth-data map from the previous task and links the given user
 * to the phone provider, returning that link task.
 */
package j.b.a.h.phone;

import bolts.Continuation;
import bolts.Task;

import com.parse.ParseUser;

import java.util.Map;

public final class LinkPhoneContinuation implements Continuation {
    private final ParseUser user;

    public LinkPhoneContinuation(ParseUser user) {
        this.user = user;
    }

    @Override
    public final Object then(Task task) {
        Map<String, String> authData = (Map<String, String>) task.getResult();
        return user.linkWithInBackground("phone", authData);
    }
}
