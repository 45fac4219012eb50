package unnamed

import androidx.compose.ui.node.DelegatableNode as NodeElement
import androidx.compose.ui.unit.Density

/**
 * A [NodeElement] which can change the data being set on its parent.
 */
interface ParentDataProvider : NodeElement {
    /**
     * Modifies the parent data object.
     *
     * @param parentData The current parent data.
     *
     * @return The new parent data.
     */
    fun Density.modifyParentData(parentData: Any?): Any?
}
