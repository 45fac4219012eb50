/*
 * Declares a single query for whether the implementer is visible.
 */
package com.solnofen.fxtrade;

public interface VisibilityInterface
{
	boolean isVisible();
}
