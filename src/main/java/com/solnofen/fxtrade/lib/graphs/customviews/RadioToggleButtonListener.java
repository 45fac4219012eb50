/*
 * Callback for a selected toggle, receiving a string, an index and an onCreate flag.
 */
package com.solnofen.fxtrade.lib.graphs.customviews;

public interface RadioToggleButtonListener {
	public void onToggleButtonSelected(String history, int index, boolean onCreate);
}
