package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import c.n_2;

public final class ObjectCallback2 implements FunctionCallback {
    private final String id;
    private final n_2 source;

    public ObjectCallback2(String id, n_2 source) {
        this.id = id;
        this.source = source;
    }

    @Override
    public final void done(Object result, Throwable e) {
        onResult(result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        AppUser.handleListResult(this.id, this.source, result, e);
    }
}
