/*
 * Callback that receives the index, in the picker's colour array, of a chosen colour.
 */
package com.solnofen.fxtrade.lib.graphs.customviews;

public interface ColorPickerListener {
	void colorSelectedAtIndex(int colorIndex);
}
