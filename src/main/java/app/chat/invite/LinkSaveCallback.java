/*
 * Keeps no task source: the cloud reply, cast to News, goes with the object id and circle id to
 * News.handleNewsUpdatedNotify, and nothing is completed in this class.
 */
package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

public final class LinkSaveCallback implements FunctionCallback<Object> {
    private final String objectId;
    private final String circleId;

    public LinkSaveCallback(String objectId, String circleId) {
        this.objectId = objectId;
        this.circleId = circleId;
    }

    public final void handleResult(Object news, ParseException e) {
        News.handleNewsUpdatedNotify(this.objectId, this.circleId, (News) news, e);
    }

    @Override
    public final void done(Object obj, ParseException th) {
        handleResult((News) obj, (ParseException) th);
    }
}
