/*
 * Singleton dialog listener whose onClick has no body; INSTANCE is the only object, because the
 * constructor is private.
 */
package app.helpers;

import android.content.DialogInterface;

public final class IgnoreDialogListener implements DialogInterface.OnClickListener {
    public static final IgnoreDialogListener INSTANCE = new IgnoreDialogListener();

    private IgnoreDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
