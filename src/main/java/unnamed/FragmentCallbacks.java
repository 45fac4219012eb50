package unnamed;

import com.solnofen.fxtrade.ui.AlertDialogProxy;

/**
 * What a fragment asks of its host activity: keep its dialogs across recreation, and hand out
 * request codes.
 */
public interface FragmentCallbacks {
    void registerDialog(AlertDialogProxy dialog);

    void unregisterDialog(AlertDialogProxy dialog);

    int nextRequestCode();
}
