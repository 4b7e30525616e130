package app.helpers;

import android.content.Context;

import c.h_2;
import c.i_2;

import app.deeplink.DeepLinkParser;
import app.deeplink.ScanSource;

import me.velvilio.velvilio.ui.general.views.WaitView;

/**
 * Keeps the wait view, scan source, parser and context until the task finishes, then hands them
 * with the task to AppUtils.onParseQrCodeDone.
 */
public final class WaitViewSyncTask implements h_2 {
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
    public final Object then(i_2 task) throws Exception {
        AppUtils.onParseQrCodeDone(this.waitView, this.scanSource, this.deepLinkParser, this.context, task);
        return null;
    }
}
