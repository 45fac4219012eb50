/*
 * Child fragment that shows its parent's first row once created, hides it again only when the
 * fragment is being removed, and removes itself on back press. The parent fragment must implement
 * ChartContainerHandler, since every lifecycle hook casts it to that type.
 */
package com.solnofen.fxtrade.lib.graphs;

import android.os.Bundle;

import com.solnofen.fxtrade.lib.BackPressedFragment;
import com.solnofen.fxtrade.lib.graphs.handlers.ChartContainerHandler;

public class FirstRowBackFragment extends BackPressedFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ChartContainerHandler) getParentFragment()).showFirstRow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        /* Only hide the row when this fragment is actually being removed */
        if (isRemoving()) {
            ((ChartContainerHandler) getParentFragment()).hideFirstRow();
        }
    }

    @Override
    public boolean onBackPressedFragment() {
        getParentFragment().getChildFragmentManager().beginTransaction()
                .remove(this).commit();
        // Returning true tells the caller the back press was consumed.
        return true;
    }

    @Override
    public void setActive(boolean active) {
    }
}
