package unnamed;

import com.solnofen.fxtrade.ui.AlertDialogProxy;

/**
 * An activity that shows the tickets' progress dialog while a submission runs: it keeps the
 * dialog among its own (FragmentCallbacks), so the dialog is shown again after a recreation.
 */
public interface ProgressDialogHost extends FragmentCallbacks {
    default void showDialog(AlertDialogProxy dialog) {
        registerDialog(dialog);
    }

    default void dismissDialog(AlertDialogProxy dialog) {
        unregisterDialog(dialog);
    }
}
