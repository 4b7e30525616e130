/*
 * Parse function callback that keeps a key, a phone number and a completion source. When the
 * function returns, it passes them, the reply cast to Map and any ParseException to
 * Footprint.handleFootprintsResult.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

import java.util.Map;

public final class KeyPhoneCallback implements FunctionCallback<Object> {
    private final String key;
    private final String phoneNumber;
    private final TaskCompletionSource completion;

    public KeyPhoneCallback(String key, String phoneNumber, TaskCompletionSource completion) {
        this.key = key;
        this.phoneNumber = phoneNumber;
        this.completion = completion;
    }

    public final void handleResult(Object obj, ParseException parseException) {
        Footprint.handleFootprintsResult(this.key, this.phoneNumber, this.completion, (Map) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // Any reply other than a Map or null throws ClassCastException at this cast, so the
        // handler never runs for it.
        handleResult((Map) obj, (ParseException) th);
    }
}
