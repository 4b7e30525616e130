package app.helpers;

import android.content.Context;

import c.h_2;
import c.i_2;

import me.velvilio.velvilio.common.ParseError;

/**
 * Passes the context and finished task to ParseError.navigateToWelcomeIfSignedOut. Always returns
 * null.
 */
public final class ParseErrorTask implements h_2 {
    private final Context context;

    public ParseErrorTask(Context context) {
        this.context = context;
    }

    @Override
    public final Object then(i_2 task) throws Exception {
        ParseError.navigateToWelcomeIfSignedOut(this.context, task);
        return null;
    }
}
