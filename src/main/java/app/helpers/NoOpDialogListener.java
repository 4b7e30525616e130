/*
 * Stateless shared click listener for dialog buttons that should do nothing; the private
 * constructor leaves INSTANCE as the only object.
 */
package app.helpers;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    public static final NoOpDialogListener INSTANCE = new NoOpDialogListener();

    private NoOpDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
