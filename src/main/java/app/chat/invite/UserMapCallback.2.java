package app.chat.invite;

import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

/**
 * Hands a cloud map result, with userId and completer, to AppUser.handleUserMap.
 */
public final class UserMapCallback implements FunctionCallback {
    private final String userId;
    private final TaskCompletionSource completer;

    public UserMapCallback(String userId, TaskCompletionSource completer) {
        this.userId = userId;
        this.completer = completer;
    }

    public final void onHashMapResult(Object obj, ParseException parseException) {
        AppUser.handleUserMap(this.userId, this.completer, (HashMap) obj, parseException);
    }

    /**
     * obj must be a HashMap or null and error a ParseException or null.
     */
    @Override
    public final void done(Object obj, Throwable error) {
        onHashMapResult((HashMap) obj, (ParseException) error);
    }
}
