/*
 * Holds fixed dp sizes and one text style recipe. createTextStyle combines the caller's colour
 * with the private font size, weight, line height, letter spacing and alignment, so every style it
 * builds differs only in colour.
 */
package unnamed

import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * Shared dimensions and text styling.
 */
object ContentStyles {
    /*
     Common Dimensions
     */
    val smallSize = 8.dp
    val gap = 12.dp
    val largeGap = 24.dp
    val mediumSize = 48.dp
    val largeSize = 112.dp
    val extraLargeSize = 280.dp

    val dividerWidth = 3.dp
    val borderWidth = 4.dp

    private val textAlign = TextAlign.f()

    val alignment = Alignment.i()

    private val fontSize = 14.sp
    private val fontWeight = FontWeight.b()
    /**
     * A 20sp line height over 14sp text leaves 6sp beyond the font size on each line.
     */
    private val lineHeight = 20.sp
    /**
     * Em spacing scales with font size: 0.1em at 14sp is about 1.4sp between letters.
     */
    private val letterSpacing = 0.1f.em

    fun createTextStyle(
        color: Color
    ): TextStyle {
        return TextStyle(
            color = color,
            fontSize = fontSize,
            fontWeight = ContentStyles.fontWeight,
            lineHeight = ContentStyles.lineHeight,
            letterSpacing = ContentStyles.letterSpacing,
            textAlign = ContentStyles.textAlign,
        )
    }
}
