/*
 * Node whose parent-data hook returns the node itself, exposing its enabled flag and anchor.
 */
package unnamed

internal class ParentDataNode : androidx.compose.ui.b.c(), ParentDataProvider {
    var isEnabled: Boolean = false
    var parentData: Anchor2? = null

    override fun Density.modifyParentData(parentData: Any?): ParentDataNode = this@ParentDataNode
}
