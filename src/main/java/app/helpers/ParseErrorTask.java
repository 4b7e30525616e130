/*
 * Bolts continuation that gives its stored Context and the finished task to
 * ParseError.navigateToWelcomeIfSignedOut, returning null whatever that call decides.
 */
package app.helpers;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import me.velvilio.velvilio.common.ParseError;

public final class ParseErrorTask implements Continuation {
    private final Context context;

    public ParseErrorTask(Context context) {
        this.context = context;
    }

    @Override
    public final Object then(Task task) throws Exception {
        ParseError.navigateToWelcomeIfSignedOut(this.context, task);
        return null;
    }
}
