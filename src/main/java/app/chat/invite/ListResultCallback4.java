/*
 * The constructor captures the id, kind and completer. The SDK calls done, which casts the result
 * to List and delegates to onListResultDone, the method that forwards everything to Post.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;
import bolts.TaskCompletionSource;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.List;

/**
 * Hands a cloud list result, with id and kind, to Post.onChatInvitesMarkedRead.
 */
public final class ListResultCallback4 implements FunctionCallback<Object> {
    private final String id;
    private final String kind;
    private final TaskCompletionSource completer;

    public ListResultCallback4(String id, String kind, TaskCompletionSource completer) {
        this.id = id;
        this.kind = kind;
        this.completer = completer;
    }

    public final void onListResultDone(Object obj, ParseException parseException) {
        Post.onChatInvitesMarkedRead(this.id, this.kind, this.completer, (List) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException error) {
        // A result that is not a List throws ClassCastException here; null passes through
        // unchanged.
        onListResultDone((List) obj, (ParseException) error);
    }
}
