package app.chat.invite;

import com.parse.FunctionCallback;
import com.parse.ParseException;

import c.n_2;

public final class StringCallback3 implements FunctionCallback {
    private final n_2 onStringResult;

    public StringCallback3(n_2 onStringResult) {
        this.onStringResult = onStringResult;
    }

    @Override
    public final void done(Object result, Throwable e) {
        onResult((String) result, (ParseException) e);
    }

    public final void onResult(Object result, ParseException e) {
        UserContactObject.onContactsUploaded(this.onStringResult, (String) result, e);
    }
}
