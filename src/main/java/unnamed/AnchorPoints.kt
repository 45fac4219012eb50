/*
 * Holds fixed Point2D anchors with each coordinate -1, 0 or 1, plus two edge values at -1 and 1;
 * each getter returns the same shared instance on every read.
 */
package unnamed

object AnchorPoints {
    val BOTTOM_LEFT: Anchor2     = Point2D(-1.0f, -1.0f)
    val BOTTOM_RIGHT: Anchor2    = Point2D(1.0f, -1.0f)

    val MIDDLE_LEFT: Anchor2     = Point2D(-1.0f, 0.0f)
    val MIDDLE_RIGHT: Anchor2    = Point2D(1.0f, 0.0f)

    val TOP_LEFT: Anchor2        = Point2D(-1.0f, 1.0f)
    val TOP_RIGHT: Anchor2       = Point2D(1.0f, 1.0f)

    private val LEFT_EDGE: Anchor2.AnchorEdge = Point2D.EdgePoint(-1.0f)
    private val RIGHT_EDGE: Anchor2.AnchorEdge = Point2D.EdgePoint(1.0f)

    val leftEdge: Anchor2.AnchorEdge
        get() = LEFT_EDGE

    val rightEdge: Anchor2.AnchorEdge
        get() = RIGHT_EDGE

    val bottomLeft: Anchor2
        get() = BOTTOM_LEFT

    val bottomRight: Anchor2
        get() = BOTTOM_RIGHT
}
