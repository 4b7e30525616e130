/*
 * Dialog click listener that finishes the Activity it was given, whichever button it is attached
 * to and whatever the button index.
 */
package app.helpers;

import android.app.Activity;
import android.content.DialogInterface;

public final class ExitActivityListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public ExitActivityListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
