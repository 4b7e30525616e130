package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.List;

import c.n_2;

public final class IdListCallback implements FunctionCallback {
    private final String id;
    private final n_2 source;

    public IdListCallback(String id, n_2 source) {
        this.id = id;
        this.source = source;
    }

    @Override
    public final void done(Object result, Throwable e) {
        onResult((List) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        Circle.handleSuggestedCircles(this.id, this.source, (List) result, e);
    }
}
