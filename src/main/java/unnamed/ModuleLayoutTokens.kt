package unnamed

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/** Sizes shared by the Kiwi components (headers, buttons, text fields, dividers). */
object ModuleLayoutTokens {
    val headerHeight = 56.dp
    val headerIconButtonSize = 48.dp
    val buttonHeight = 56.dp
    val textFieldHeight = 56.dp
    val textFieldPadding = 4.dp
    val dividerThickness = 1.dp
    val shape = RoundedCornerShape(8.dp)
    const val disabledAlpha = 0.38f
}
