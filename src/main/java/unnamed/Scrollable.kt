/*
 * Contract for a scroll target: it supplies a Modifier, reports whether it can scroll, and routes
 * scroll deltas and flings through caller-supplied perform functions.
 */
package unnamed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Velocity

import androidx.compose.ui.Modifier

interface Scrollable {
    fun getModifier(): Modifier
    fun canScroll(): Boolean
    suspend fun fling(velocity: Long, performFling: suspend (Velocity) -> Velocity)
    fun scroll(delta: Long, source: Int, performScroll: (Offset) -> Offset): Long
}
