/*
 * Declares one callback, CGVAttached, with no arguments and no result.
 */
package com.solnofen.fxtrade.lib.graphs.handlers;

public interface CGVAttachedInterface {
	public void CGVAttached();
}
