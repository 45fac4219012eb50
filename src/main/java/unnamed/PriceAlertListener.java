/*
 * Callbacks a price-alert screen receives: cancel, confirm, dismiss, refresh, retry, a switch
 * toggle, and a position picked in CreateOrModifyPAFrag.
 */
package unnamed;

import com.solnofen.fxtrade.CreateOrModifyPAFrag;

public interface PriceAlertListener {
    void onCancel();

    void onConfirm();

    void onDismiss();

    void onPositionSelected(CreateOrModifyPAFrag createOrModifyPAFrag, int position);

    void onRefresh();

    void onRetry();

    void onSwitchChanged(boolean checked);
}
