/*
 * Wraps Android Insets as Compose WindowInsets kept in snapshot state, so reassigning insets
 * updates what readers of the four edges see; the name is used only for hashing and the text form.
 */
package unnamed
import androidx.core.graphics.Insets

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

class InsetsPaddingValues(insets: Insets, private val name: String) :
    WindowInsets {
    private val insetsState = mutableStateOf(insets)
    var insets: Insets
        get() = insetsState.value
        set(value) {
            insetsState.value = value
        }

    /**
     * Density and layout direction are ignored, so each edge is the stored Insets value unchanged,
     * and left stays left in right-to-left layouts.
     */
    override fun getTop(density: Density): Int =
        insets.top

    override fun getLeft(density: Density, layoutDirection: LayoutDirection): Int =
        insets.left

    override fun getBottom(density: Density): Int =
        insets.bottom

    override fun getRight(density: Density, layoutDirection: LayoutDirection): Int =
        insets.right

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is InsetsPaddingValues) {
            return false
        }
        // Equality depends only on the current insets, not on the name.
        return insets == other.insets
    }

    override fun hashCode(): Int = name.hashCode()

    override fun toString(): String {
        return "$name(left=${insets.left}, top=${insets.top}, right=${insets.right}, " +
                "bottom=${insets.bottom})"
    }
}
