/*
 * Copies the four edges of a RectEdges into a new Rect2, in order.
 */
package unnamed

internal fun RectEdges.toTextFieldBounds(): Rect2 = Rect2(left, top, right, bottom)
