/*
 * Bolts continuation, shared as one stateless instance, that logs in through the phone provider
 * with the auth-data map the previous task produced, returning the login task.
 */
package j.b.a.h.phone;

import bolts.Continuation;
import bolts.Task;

import com.parse.ParseUser;

import java.util.Map;

public final class LogInPhoneContinuation implements Continuation {
    public static final LogInPhoneContinuation instance = new LogInPhoneContinuation();

    private LogInPhoneContinuation() {}

    @Override
    public final Object then(Task task) {
        Map<String, String> authData = (Map<String, String>) task.getResult();
        return ParseUser.logInWithInBackground("phone", authData);
    }
}
