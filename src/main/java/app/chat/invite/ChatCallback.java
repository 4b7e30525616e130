/*
 * Bridges a Parse cloud-function reply to Circle.handleCircleRemoved. done casts the result to
 * Circle and passes it on with the error, plus the chat id and completion source given at
 * construction.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

public final class ChatCallback implements FunctionCallback<Object> {
    private final String chatId;
    private final TaskCompletionSource chatCallback;

    public ChatCallback(String chatId, TaskCompletionSource chatCallback) {
        this.chatId = chatId;
        this.chatCallback = chatCallback;
    }

    public final void onResult(Object obj, ParseException parseException) {
        Circle.handleCircleRemoved(this.chatId, this.chatCallback, (Circle) obj, parseException);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        onResult((Circle) obj, (ParseException) th);
    }
}
