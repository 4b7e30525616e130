/*
 * One shared dialog listener with an empty onClick; it cannot be built elsewhere, since its
 * constructor is private.
 */
package app.helpers;

import android.content.DialogInterface;

public final class NullDialogListener implements DialogInterface.OnClickListener {
    public static final NullDialogListener INSTANCE = new NullDialogListener();

    private NullDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
