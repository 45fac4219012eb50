/*
 * Singleton FocusProperties whose canFocus must be written before it is read, since reading an
 * unset value throws. resetCanFocus returns it to unset, and isCanFocusSet reports whether a value
 * is held.
 */
package unnamed

import androidx.compose.ui.focus.FocusProperties

internal object DefaultFocusProperties : FocusProperties {
    private var canFocusState: Boolean? = null

    override var canFocus: Boolean
        get() = canFocusState ?: error("canFocus is read before it is written")
        set(value) {
            canFocusState = value
        }

    fun resetCanFocus() {
        canFocusState = null
    }

    fun isCanFocusSet(): Boolean = canFocusState != null
}
