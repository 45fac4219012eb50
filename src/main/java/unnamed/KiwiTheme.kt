package unnamed

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/** The developer menu's extra colours, taken from the current Material theme. */
object KiwiTheme {
    val colors: KiwiColors
        @Composable
        @ReadOnlyComposable
        get() = KiwiColors(buttonTint = MaterialTheme.colorScheme.primary)
}

data class KiwiColors(val buttonTint: Color)
