package unnamed;

import com.solnofen.fxtrade.ProgressDialogProxy;

/**
 * An activity that shows the order and modify tasks' progress dialog while a request runs: it
 * keeps the dialog among its own (FragmentCallbacks), as ProgressDialogHost does.
 */
public interface ProgressHost extends FragmentCallbacks {
    default void showProgress(ProgressDialogProxy dialog) {
        registerDialog(dialog);
    }

    default void dismissProgress(ProgressDialogProxy dialog) {
        unregisterDialog(dialog);
    }
}
