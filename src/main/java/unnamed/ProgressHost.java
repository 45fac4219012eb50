package unnamed;

import com.solnofen.fxtrade.ProgressDialogProxy;

/**
 * An activity that shows the order and modify tasks' progress dialog while a request runs.
 */
public interface ProgressHost {
    void showProgress(ProgressDialogProxy dialog);

    void dismissProgress(ProgressDialogProxy dialog);
}
