/*
 * Merges a dead accent key with the next typed character, keeping the pending accent in a field
 * between calls.
 */
package unnamed

import android.view.KeyCharacterMap
import android.view.KeyEvent

class DeadKeyCombiner {
    private var pendingDeadKey: Int? = null

    fun combineDeadKey(event: KeyEvent): Int? {
        val key = event.unicodeChar

        // Handle a dead key press
        if ((key and KeyCharacterMap.COMBINING_ACCENT) != 0) {
            pendingDeadKey = key and KeyCharacterMap.COMBINING_ACCENT_MASK
            return null
        }
        val deadKey = pendingDeadKey ?: return key

        pendingDeadKey = null
        val decomposed = KeyCharacterMap.getDeadChar(deadKey, key)
        // If the accent and key have no combined form, the plain key is returned and the accent is
        // dropped.
        return if (decomposed != 0) decomposed else key
    }
}
