/*
 * Tablet back-press helper that registers the fragment's simple class name with the host activity
 * on attach and removes it on detach. It handles a back press by removing the fragment itself. The
 * host activity must implement BackPressedInterface, or these casts throw.
 */
package com.solnofen.fxtrade.lib;

import android.content.Context;
import androidx.fragment.app.Fragment;

public class TabletBackPressedFragmentImpl implements BackPressedHelperInterface {
    private final Fragment mFragment;

    public TabletBackPressedFragmentImpl(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onAttachBackPressedFragment(Context context) {
        ((BackPressedInterface) mFragment.getActivity()).addBackEntry(mFragment.getClass().getSimpleName());
    }

    @Override
    public void onDetachBackPressedFragment() {
        ((BackPressedInterface) mFragment.getActivity()).removeBackEntry(mFragment.getClass().getSimpleName());
    }

    @Override
    public boolean onBackPressedFragment() {
        // Removes the fragment in its own transaction and always reports the press as handled;
        // commit only schedules the transaction, so the removal runs later.
        mFragment.getFragmentManager().beginTransaction().remove(mFragment).commit();
        return true;
    }
}
