/*
 * Parse cloud-function callback that casts the result to String and passes it, with the error and
 * the completion source stored as onStringResult, to UserContactObject.onContactsUploaded.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import bolts.TaskCompletionSource;

public final class StringCallback3 implements FunctionCallback<Object> {
    private final TaskCompletionSource onStringResult;

    public StringCallback3(TaskCompletionSource onStringResult) {
        this.onStringResult = onStringResult;
    }

    @Override
    public final void done(Object result, ParseException e) {
        // A non-null result that is not a String throws ClassCastException here, while a null
        // result passes through.
        onResult((String) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        UserContactObject.onContactsUploaded(this.onStringResult, (String) result, e);
    }
}
