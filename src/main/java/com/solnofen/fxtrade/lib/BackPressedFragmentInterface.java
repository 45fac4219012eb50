/*
 * Contract for fragments that expose a back-stack tag, handle back presses and can be marked
 * active.
 */
package com.solnofen.fxtrade.lib;

public interface BackPressedFragmentInterface extends BackPressHandler {
    public String getBackStackTag();
    public boolean onBackPressedFragment();
    public void setActive(boolean value);
}
