/*
 * Callable that shows a long toast for the stored resource id through AppUtils.displayLongToast
 * and returns null.
 */
package app.helpers;

import java.util.concurrent.Callable;

public final class ResultCallable implements Callable {
    private final int resId;

    public ResultCallable(int resId) {
        this.resId = resId;
    }

    @Override
    public final Object call() {
        AppUtils.displayLongToast(this.resId);
        return null;
    }
}
