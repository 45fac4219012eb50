/*
 * Phone back-press helper. Attach and detach do nothing, and a back press is passed to the host
 * activity's popNestedFragment, whose result is returned as is.
 */
package com.solnofen.fxtrade.lib;

import android.content.Context;
import androidx.fragment.app.Fragment;

import com.solnofen.fxtrade.lib.utils.BackPressedCallback;

public class PhoneBackPressedFragmentImpl implements BackPressedHelperInterface {
    private Fragment mFragment;

    public PhoneBackPressedFragmentImpl(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public boolean onBackPressedFragment() {
        // The host activity must implement BackPressedCallback; otherwise this cast throws
        // ClassCastException.
        return ((BackPressedCallback)mFragment.getActivity()).popNestedFragment();
    }

    @Override
    public void onAttachBackPressedFragment(Context context) {}

    @Override
    public void onDetachBackPressedFragment() {}
}
