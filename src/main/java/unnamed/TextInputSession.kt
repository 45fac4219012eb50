/*
 * Represents one text input session, which is active only while the shared TextInputService holds
 * it as current. startInput makes it current and displaces any other session. The update methods
 * forward the caret rectangle, editing state or layout to the platform service only while the
 * session is active, and return whether they did.
 */
package unnamed

import androidx.compose.ui.text.input.TextFieldValue

@StableMarker
internal class TextInputSession(
    private val textInputService: TextInputService,
    private val platformTextInputService: PlatformTextInputService
) {
    fun startInput() {
        textInputService.setCurrentSession(this)
    }

    fun isActive(): Boolean = textInputService.getCurrentSession() == this

    fun updateRect(rect: Rect2): Boolean {
        // A stale session's updates are dropped and report false, so callers can tell another
        // session took over.
        return isActive().also { if (it) platformTextInputService.notifyFocusedRect(rect) }
    }

    fun updateState(oldValue: TextFieldValue?, newValue: TextFieldValue): Boolean {
        return isActive().also { if (it) platformTextInputService.updateState(oldValue, newValue) }
    }

    fun updateLayout(
        textFieldValue: TextFieldValue,
        offsetMapping: OffsetMapping,
        textLayoutResult: TextLayoutResult,
        textFieldToRootTransform: (Matrix?) -> Unit,
        innerTextFieldBounds: Rect2,
        decorationBoxBounds: Rect2
    ): Boolean {
        return isActive().also {
            if (it) {
                platformTextInputService.updateTextLayoutResult(
                    textFieldValue,
                    offsetMapping,
                    textLayoutResult,
                    textFieldToRootTransform,
                    innerTextFieldBounds,
                    decorationBoxBounds
                )
            }
        }
    }
}
