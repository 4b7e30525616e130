/*
 * Parse function callback holding a completion source. It passes that source, the reply cast to
 * String and any error to AppUser.loginWithPhoneSession.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

public final class StringCallback2 implements FunctionCallback<Object> {
    private final TaskCompletionSource completion;

    public StringCallback2(TaskCompletionSource completion) {
        this.completion = completion;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        AppUser.loginWithPhoneSession(this.completion, (String) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // A reply that is not a String, or is null, is handled by this cast: a non-String throws
        // ClassCastException and null passes through.
        handleResult((String) obj, (ParseException) th);
    }
}
