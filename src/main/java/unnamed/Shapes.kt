package unnamed

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/** Shapes of the developer tools' drop-down menu. */
object Shapes {
    val cornerRadius = RoundedCornerShape(8.dp)
}
