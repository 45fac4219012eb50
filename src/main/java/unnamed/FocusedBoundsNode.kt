package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates as Rect3
import androidx.compose.ui.node.TraversableNode
import androidx.compose.ui.node.findNearestAncestor

/**
 * A [Modifier.Node] that reports focused bounds to [onPositioned] and passes
 * them on to the nearest ancestor node of the same kind.
 */
class FocusedBoundsNode(
    var onPositioned: (Rect3) -> Unit
) : Modifier.Node(), TraversableNode {
    /**
     * Sharing the companion as key limits ancestor lookup to this node type.
     */
    override val traverseKey: Any = Companion

    /**
     * After reporting, the node forwards the bounds upward, so every ancestor of this kind sees
     * them.
     */
    fun dispatchFocusedBounds(focusedBounds: Rect3) {
        onPositioned(focusedBounds)
        findNearestAncestor()?.dispatchFocusedBounds(focusedBounds)
    }

    companion object
}
