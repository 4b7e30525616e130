/*
 * Bolts continuation that keeps a wait view, a scan source, a deep-link parser and a Context until
 * the task it follows completes. It then hands them, with that task, to AppUtils.onParseQrCodeDone
 * and returns null, so its own task carries no value.
 */
package app.helpers;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import app.deeplink.DeepLinkParser;
import app.deeplink.ScanSource;

import me.velvilio.velvilio.ui.general.views.WaitView;

public final class WaitViewSyncTask implements Continuation {
    private final WaitView waitView;
    private final ScanSource scanSource;
    private final DeepLinkParser deepLinkParser;
    private final Context context;

    public WaitViewSyncTask(WaitView waitView, ScanSource scanSource, DeepLinkParser deepLinkParser, Context context) {
        this.waitView = waitView;
        this.scanSource = scanSource;
        this.deepLinkParser = deepLinkParser;
        this.context = context;
    }

    @Override
    public final Object then(Task task) throws Exception {
        AppUtils.onParseQrCodeDone(this.waitView, this.scanSource, this.deepLinkParser, this.context, task);
        return null;
    }
}
