/*
 * A single shared dialog click listener that ignores clicks; the private constructor makes
 * INSTANCE the only object.
 */
package app.helpers;

import android.content.DialogInterface;

public final class BlankDialogListener implements DialogInterface.OnClickListener {
    public static final BlankDialogListener INSTANCE = new BlankDialogListener();

    private BlankDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
