package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import c.n_2;

public final class MessageCallback implements FunctionCallback {
    private final String id;
    private final n_2 source;

    public MessageCallback(String id, n_2 source) {
        this.id = id;
        this.source = source;
    }

    @Override
    public final void done(Object result, Throwable e) {
        onResult((News) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        News.handleWantToChatResult(this.id, this.source, (News) result, e);
    }
}
