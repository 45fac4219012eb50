/*
 * Declares a factory method that builds a Compose Outline from a Long size, a layout direction and
 * a density.
 */
package unnamed

import androidx.compose.ui.unit.Density

import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.unit.LayoutDirection

interface OutlineFactory {
    fun createOutline(
        size: Long,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline
}
