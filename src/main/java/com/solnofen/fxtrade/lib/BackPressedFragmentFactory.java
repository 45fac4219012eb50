/*
 * Picks the back-press helper for a fragment from the is_tablet boolean resource. It returns the
 * tablet helper when the resource is true and the phone helper otherwise.
 */
package com.solnofen.fxtrade.lib;

import androidx.fragment.app.Fragment;

public class BackPressedFragmentFactory {
    public static BackPressedHelperInterface create(Fragment forFragment) {
        boolean isTablet = forFragment.getResources().getBoolean(R.bool.is_tablet);
        if (isTablet)
            return new TabletBackPressedFragmentImpl(forFragment);
        else
            return new PhoneBackPressedFragmentImpl(forFragment);
    }
}
