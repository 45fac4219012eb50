/*
 * Per-fragment back-press strategy, called on attach, on detach and when the fragment handles a
 * back press.
 */
package com.solnofen.fxtrade.lib;

import android.content.Context;

public interface BackPressedHelperInterface {
    void onAttachBackPressedFragment(Context context);
    void onDetachBackPressedFragment();
    boolean onBackPressedFragment();
}
