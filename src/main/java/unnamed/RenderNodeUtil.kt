/*
 * Forwards to RenderNode.discardDisplayList, releasing the node's recorded drawing commands.
 */
package unnamed

import android.graphics.RenderNode

internal object RenderNodeUtil {
    fun discardDisplayList(renderNode: RenderNode) {
        renderNode.discardDisplayList()
    }
}
