/*
 * Bolts continuation that holds a key, a ServerModelUpdateJob, a string argument and the app. Once
 * the awaited task finishes, it hands all four and that task to JoinCircleRequest.finishAccept and
 * returns null.
 */
package app.chat.invite;

import bolts.Continuation;
import bolts.Task;

import j.b.a.h.cache.ServerModelUpdateJob;
import me.velvilio.velvilio.VelvilioApp;

public final class AppRefreshTask implements Continuation {
    private final String key;
    private final ServerModelUpdateJob source;
    private final String argument;
    private final VelvilioApp app;

    public AppRefreshTask(String key, ServerModelUpdateJob source, String argument, VelvilioApp app) {
        this.key = key;
        this.source = source;
        this.argument = argument;
        this.app = app;
    }

    @Override
    public final Object then(Task task) throws Exception {
        JoinCircleRequest.finishAccept(key, source, argument, app, task);
        return null;
    }
}
