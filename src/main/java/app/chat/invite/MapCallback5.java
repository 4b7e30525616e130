package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.Map;

import c.n_2;

public final class MapCallback5 implements FunctionCallback {
    private final String id;
    private final n_2 source;

    public MapCallback5(String id, n_2 source) {
        this.id = id;
        this.source = source;
    }

    @Override
    public final void done(Object result, Throwable e) {
        onResult((Map) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        News.handleMyNewsResult(this.id, this.source, (Map) result, e);
    }
}
