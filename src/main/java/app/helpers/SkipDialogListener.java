/*
 * Shared no-action dialog listener; the private constructor makes INSTANCE the only object.
 */
package app.helpers;

import android.content.DialogInterface;

public final class SkipDialogListener implements DialogInterface.OnClickListener {
    public static final SkipDialogListener INSTANCE = new SkipDialogListener();

    private SkipDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
