/*
 * Passes a Parse cloud-function reply to News.handleNewsSavedResult, together with the object id
 * and task source captured at construction.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

public final class LinkCallback implements FunctionCallback<Object> {
    private final String objectId;
    private final TaskCompletionSource callback;

    public LinkCallback(String objectId, TaskCompletionSource callback) {
        this.objectId = objectId;
        this.callback = callback;
    }

    public final void handleResult(Object news, ParseException e) {
        News.handleNewsSavedResult(this.objectId, this.callback, (News) news, e);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        // For the cast to succeed, the result must be a News instance or null.
        handleResult((News) obj, (ParseException) th);
    }
}
