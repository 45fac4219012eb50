package com.solnofen.fxtrade;

/**
 * A way to get an id for a fragment.
 */
interface DragLayerFragmentInterface {
	/**
	 * DragLayerFragment uses each value as a container view id and a fragment id.
	 */
	public int getNextAvailableID();
}
