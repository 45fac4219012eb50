package com.solnofen.fxtrade.lib.utils;

/**
 * A callback for a hosting fragment to pop its nested (child) fragments when
 * the back button is pressed.
 */
public interface BackPressedCallback {

	/**
	 * Pop the child fragment manager's back stack and return true if a pop
	 * operation was performed or is pending.
	 */
	public boolean popNestedFragment();

	/**
	 * Similar to popNestedFragment. Instead, just pop the nested fragment to
	 * the supplied tag, if possible
	 * 
	 * @param tag
	 */
	public boolean popToNestedFragment(final String tag);
}
