/*
 * Keeps five values captured at call time, so that a Parse cloud reply arriving later can be
 * handed to the chat-message handler together with them.
 */
package app.chat.invite;

import bolts.TaskCompletionSource;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

/**
 * Routes a HashMap reply to ChatMessage.onChatMessagesBeforeDateFetched with all five captured values, in
 * constructor order: user id, source, name, extra, callback.
 */
public final class HashMapFiveArgCallback implements FunctionCallback<Object> {
  public HashMapFiveArgCallback(String userId, int source, String name, String extra, TaskCompletionSource callback) {
    this.userId = userId;
    this.source = source;
    this.name = name;
    this.extra = extra;
    this.callback = callback;
  }

  public final void handleResult(Object result, ParseException e) {
    ChatMessage.onChatMessagesBeforeDateFetched(userId, source, name, extra, callback, (HashMap) result, e);
  }
  
  @Override
  public final void done(Object result, ParseException error) {
    // The HashMap cast lets null through; a reply of another type throws ClassCastException before
    // the handler runs.
    handleResult((HashMap) result, (ParseException) error);
  }

  private final String userId;

  private final int source;

  private final String name;

  private final String extra;

  private final TaskCompletionSource callback;
}
