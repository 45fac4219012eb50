/*
 * Holds fixed colours and a text style for developer tools, built once from the light palette
 * values rather than read from the running theme. It shares its simple name with Compose's
 * MaterialTheme, so a file's imports decide which one it gets.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The developer tools' own colours and text styles (the drop-down menu's).
 */
object MaterialTheme {
    class Colors(
        val primary: Color,
        val secondary: Color,
        val surface: Color,
        val elevatedSurface: Color,
        val divider: Color,
        val positive: Color
    )

    class Typography(val h5: TextStyle)

    /**
     * Always the light palette; positive is the one colour given directly here.
     */
    val color = Colors(
        primary = lightPrimary,
        secondary = lightSecondary,
        surface = lightSurface,
        elevatedSurface = lightBackground,
        divider = lightOutline,
        positive = Color(0xFF2E7D32)
    )

    /**
     * h5 is 18sp text in medium weight.
     */
    val typography = Typography(h5 = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Medium))
}
