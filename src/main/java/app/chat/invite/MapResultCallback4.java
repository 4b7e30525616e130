/*
 * Parse cloud-function callback whose done method casts the result to Map before delegating. The
 * stored completion source goes along, so Post.onPostsWithIdsResult is the one that completes or
 * fails it.
 */
package app.chat.invite;

import app.core.main.data.parse.Post;

/**
 * Forwards the Map result and the captured circleId to Post.onPostsWithIdsResult.
 */
public final class MapResultCallback4 implements com.parse.FunctionCallback<Object> {
    private final String circleId;

    private final bolts.TaskCompletionSource taskSource;

    public MapResultCallback4(String circleId, bolts.TaskCompletionSource taskSource) {

        this.circleId = circleId;

        this.taskSource = taskSource;
    }

    public final void onMapLoaded(java.lang.Object result, com.parse.ParseException exception) {
        Post.onPostsWithIdsResult(this.circleId, this.taskSource, (java.util.Map) result, exception);
    }

    @java.lang.Override
    public final void done(java.lang.Object o, com.parse.ParseException throwable) {
        final com.parse.ParseException exception = ((com.parse.ParseException) (throwable));
        // A null result casts to a null Map, so the handler must cope with null when the exception
        // is set.
        onMapLoaded(((java.util.Map) (o)), exception);
    }
}
