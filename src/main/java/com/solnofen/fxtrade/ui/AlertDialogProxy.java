package com.solnofen.fxtrade.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Parcelable;

/**
 * A dialog that an activity keeps across its own recreation: the proxy parcels what the dialog
 * shows and rebuilds it on the new activity (show), and is dismissed with the old one.
 */
public abstract class AlertDialogProxy implements Parcelable {
    private Dialog dialog;

    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void show(Context context) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Dismisses the dialog and drops it, so the next show rebuilds it for the current activity.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
