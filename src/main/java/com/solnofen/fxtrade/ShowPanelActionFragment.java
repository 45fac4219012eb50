package com.solnofen.fxtrade;

import com.solnofen.fxtrade.lib.BackPressedFragment;

/**
 * Shows the account panel while resumed and hides it again when the
 * fragment is removed.
 */
public class ShowPanelActionFragment extends BackPressedFragment {

    /**
     * Assigned in onResume and used in onDestroyView, so removal relies on the fragment having
     * been resumed once.
     */
    AccountsDisplayInterface mAccountsDisplayInterface;

    @Override
    public void setActive(boolean isActive) {
        // no op
    }

    @Override
    public void onResume() {
        super.onResume();

        // Keep this object around to hide and show the panel
        mAccountsDisplayInterface = (AccountsDisplayInterface) getActivity();
        // If necessary, show the panel
        if (!mAccountsDisplayInterface.isShowingPanel()) {
            mAccountsDisplayInterface.showPanel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The panel is hidden only when this fragment is being removed, not when its view is torn
        // down for other reasons.
        if (isRemoving()) {
            mAccountsDisplayInterface.hidePanel();
        }
    }

    @Override
    public boolean onBackPressedFragment() {
        // Remove this fragment and the account panel content fragment
        getFragmentManager().beginTransaction().remove(this)
                .remove(getFragmentManager().findFragmentById(R.id.account_panel_content)).commit();
        return true;
    }
}
