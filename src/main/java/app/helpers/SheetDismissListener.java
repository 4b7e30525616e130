/*
 * View.OnClickListener that dismisses the ActionSheet given at construction, so a click on its
 * view closes that sheet.
 */
package app.helpers;

import android.view.View;

import app.ui.base.popups.ActionSheet;

public final class SheetDismissListener implements View.OnClickListener {
    private final ActionSheet actionSheet;

    public SheetDismissListener(ActionSheet actionSheet) {
        this.actionSheet = actionSheet;
    }

    @Override
    public final void onClick(View view) {
        this.actionSheet.dismiss();
    }
}
