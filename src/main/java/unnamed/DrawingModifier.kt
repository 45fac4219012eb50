/*
 * Modifier node that runs its replaceable onDraw callback before drawing the node's content, so
 * the callback paints underneath it, and requests a redraw whenever the measure result changes.
 */
package unnamed
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.invalidateDraw

import androidx.compose.ui.Modifier

class DrawingModifier(var onDraw: (DrawScope) -> Unit) :
    Modifier.Node(), DrawModifierNode {
    override fun ContentDrawScope.draw() {
        onDraw.invoke(this)
        drawContent()
    }

    override fun onMeasureResultChanged() {
        invalidateDraw()
    }
}
