package unnamed

import android.view.KeyEvent
import android.view.View
import android.widget.EditText

/**
 * Recognises the developer reload key: R pressed twice within [DOUBLE_TAP_DELAY_MS] while no text
 * field has the focus (ReactFragment then reloads the React Native bundle).
 */
class KeyHandler {
    private var waitingForSecondR = false

    fun handleKey(keyCode: Int, focused: View): Boolean {
        if (keyCode != KeyEvent.KEYCODE_R || focused is EditText) {
            return false
        }
        if (waitingForSecondR) {
            waitingForSecondR = false
            return true
        }
        waitingForSecondR = true
        focused.postDelayed({ waitingForSecondR = false }, DOUBLE_TAP_DELAY_MS)
        return false
    }

    companion object {
        const val DOUBLE_TAP_DELAY_MS = 200L
    }
}
