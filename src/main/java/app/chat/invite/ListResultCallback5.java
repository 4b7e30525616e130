/*
 * Parse cloud-function callback that casts the result to a List and passes it, with the stored
 * circleId and any exception, to ChatMessage.syncChatMessagesToRealm. Nothing is returned to the
 * caller.
 */
package app.chat.invite;

public final class ListResultCallback5 implements com.parse.FunctionCallback<Object> {
    private final String circleId;

    public ListResultCallback5(String circleId) {

        this.circleId = circleId;
    }

    public final void onMembersLoaded(java.lang.Object members, com.parse.ParseException exception) {
        ChatMessage.syncChatMessagesToRealm(this.circleId, (java.util.List) members, exception);
    }

    @java.lang.Override
    public final void done(java.lang.Object o, com.parse.ParseException throwable) {
        final com.parse.ParseException exception = ((com.parse.ParseException) (throwable));
        onMembersLoaded(((java.util.List) (o)), exception);
    }
}
