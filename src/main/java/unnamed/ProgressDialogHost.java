package unnamed;

import com.solnofen.fxtrade.ui.AlertDialogProxy;

/**
 * An activity that shows the tickets' progress dialog while a submission runs.
 */
public interface ProgressDialogHost {
    void showDialog(AlertDialogProxy dialog);

    void dismissDialog(AlertDialogProxy dialog);
}
