/*
 * Declares a Compose modifier node with preview and normal key-event callbacks, each returning a
 * Boolean.
 */
package unnamed

import androidx.compose.ui.input.key.KeyEvent as KeyInputEvent
import androidx.compose.ui.node.DelegatableNode as ModifierNode

internal interface KeyEventHandler : ModifierNode {
    fun onPreviewKeyEvent(event: KeyInputEvent): Boolean

    fun onKeyEvent(event: KeyInputEvent): Boolean
}
