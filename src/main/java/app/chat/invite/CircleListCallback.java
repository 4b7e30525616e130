/*
 * Adapts a Parse cloud-function callback to AppUser.handleFriendsFetched. It keeps the id, date,
 * list and completion source given to the constructor and passes them on with the result, which
 * must be a Map.
 */
package app.chat.invite;

public final class CircleListCallback implements com.parse.FunctionCallback<Object> {
    private final String circleId;

    private final java.util.Date date;

    private final java.util.List circles;

    private final bolts.TaskCompletionSource taskSource;

    public CircleListCallback(String circleId, java.util.Date date, java.util.List circles, bolts.TaskCompletionSource taskSource) {

        this.circleId = circleId;

        this.date = date;

        this.circles = circles;

        this.taskSource = taskSource;
    }

    public final void onCirclesJoined(java.lang.Object result, com.parse.ParseException exception) {
        // A result that is not a Map would throw ClassCastException here rather than reach the
        // handler.
        AppUser.handleFriendsFetched(this.circleId, this.date, this.circles, this.taskSource, (java.util.Map) result, exception);
    }

    @java.lang.Override
    public final void done(java.lang.Object o, com.parse.ParseException throwable) {
        final com.parse.ParseException exception = ((com.parse.ParseException) (throwable));
        onCirclesJoined(((java.util.Map) (o)), exception);
    }
}
