/*
 * Appends the modifier supplied by a Scrollable to the end of the current Modifier chain.
 */
package unnamed

import androidx.compose.ui.Modifier

fun Modifier.overscroll(overscrollEffect: Scrollable): Modifier {
    return then(overscrollEffect.getModifier())
}
