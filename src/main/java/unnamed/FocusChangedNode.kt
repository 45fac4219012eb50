/*
 * Forwards Compose focus events to a replaceable callback, dropping any event whose state equals
 * the last one reported.
 */
package unnamed
import androidx.compose.ui.focus.FocusEventModifierNode as FocusEventListener
import androidx.compose.ui.focus.FocusState

import androidx.compose.ui.Modifier

/**
 * A [Modifier.Node] that calls [onFocusChanged] whenever the
 * focus state changes.
 */
class FocusChangedNode(
    var onFocusChanged: (FocusState) -> Unit
) : Modifier.Node(), FocusEventListener {
    /**
     * Starts null, so the first focus event always passes the inequality check and reaches the
     * callback.
     */
    var focusState: FocusState? = null

    override fun onFocusEvent(focusState: FocusState) {
        if (this.focusState != focusState) {
            this.focusState = focusState
            onFocusChanged.invoke(focusState)
        }
    }
}
