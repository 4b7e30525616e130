/*
 * Parse cloud-function callback that casts the result to News and passes it, with both stored user
 * ids, to News.handleSourceMutedNotify.
 */
package app.chat.invite;

public final class CircleLoadCallback implements com.parse.FunctionCallback<Object> {
    private final String currentUserId;

    private final String userId;

    public CircleLoadCallback(String currentUserId, String userId) {

        this.currentUserId = currentUserId;

        this.userId = userId;
    }

    public final void onCircleLoaded(java.lang.Object news, com.parse.ParseException exception) {
        News.handleSourceMutedNotify(this.currentUserId, this.userId, (News) news, exception);
    }

    @java.lang.Override
    public final void done(java.lang.Object o, com.parse.ParseException throwable) {
        final com.parse.ParseException exception = ((com.parse.ParseException) (throwable));
        // A null result passes through the cast and reaches the handler as null.
        onCircleLoaded(((News) (o)), exception);
    }
}
