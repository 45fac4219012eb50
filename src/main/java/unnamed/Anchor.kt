/*
 * Wraps a mutable slot location, treating Int.MIN_VALUE as invalid, and resolves its index by
 * delegating to a SlotTable or SlotWriter.
 */
package unnamed

import androidx.compose.runtime.SlotTable
import androidx.compose.runtime.SlotWriter

class Anchor(var location: Int) {
    val isValid: Boolean
        get() = (location != Int.MIN_VALUE)
    fun indexIn(slots: SlotTable): Int = slots.anchorIndex(this)
    fun indexIn(writer: SlotWriter): Int = writer.anchorIndex(this)
    override fun toString(): String {
        return super.toString() + "{ location = " + location + " }"
    }
}
