/*
 * Bolts continuation that holds a wait view, a scan source, a deep-link parser, a Context and a
 * flag until the task it follows finishes. It then passes all five, with that finished task, to
 * AppUtils.onQrCodeHandled. It returns null, so the task it produces carries no result of its own.
 */
package app.helpers;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import app.deeplink.DeepLinkParser;
import app.deeplink.ScanSource;

import me.velvilio.velvilio.ui.general.views.WaitView;

public final class WaitViewFlagTask implements Continuation {
    private final WaitView waitView;
    private final ScanSource scanSource;
    private final DeepLinkParser deepLinkParser;
    private final Context context;
    private final boolean flag;

    public WaitViewFlagTask(WaitView waitView, ScanSource scanSource, DeepLinkParser deepLinkParser, Context context, boolean flag) {
        this.waitView = waitView;
        this.scanSource = scanSource;
        this.deepLinkParser = deepLinkParser;
        this.context = context;
        this.flag = flag;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUtils.onQrCodeHandled(this.waitView, this.scanSource, this.deepLinkParser, this.context, this.flag, task);
        return null;
    }
}
