/*
 * Fixed dp spacing constants, from zero to twelve, for Compose layouts.
 */
package unnamed

import androidx.compose.ui.unit.dp

internal object SpacingDp {
    val ZeroDp = 0.0f.dp
    val OneDp = 1.0f.dp
    val ThreeDp = 3.0f.dp
    val SixDp = 6.0f.dp
    val EightDp = 8.0f.dp
    val TwelveDp = 12.0f.dp
}
