/*
 * Internal ValueHolder specialized to hold an OverscrollState.
 */
package unnamed

internal interface OverscrollStateNode : ValueHolder<OverscrollState>
