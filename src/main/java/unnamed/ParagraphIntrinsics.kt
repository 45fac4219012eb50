/*
 * Builds Compose paragraph intrinsics and works out two platform text settings. One is whether
 * emoji compatibility applies to a style. The other is the integer direction constant for a
 * TextDirection, which falls back to the layout direction of a locale.
 */
package unnamed

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.EmojiSupportMatch
import androidx.compose.ui.text.ParagraphIntrinsics
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.Density
import androidx.core.text.TextUtilsCompat
import java.util.Locale

internal fun createParagraphIntrinsics(
    text: String,
    style: TextStyle,
    spanStyles: List<AnnotatedString.Range<SpanStyle>>,
    placeholders: List<AnnotatedString.Range<Placeholder>>,
    density: Density,
    fontFamilyResolver: FontFamily.Resolver
): ParagraphIntrinsics = ParagraphIntrinsics(
    text = text,
    style = style,
    spanStyles = spanStyles,
    placeholders = placeholders,
    fontFamilyResolver = fontFamilyResolver,
    density = density
)

/**
 * Thin wrapper that exposes the extension below as a plain function.
 */
internal fun checkEmojiCompat(style: TextStyle): Boolean = style.hasEmojiCompat()

internal fun TextStyle.hasEmojiCompat(): Boolean {
    val platformMode = platformStyle?.paragraphStyle?.emojiSupportMatch
    val targetMode = EmojiSupportMatch.None

    // A null platformStyle or paragraphStyle makes platformMode null, which differs from None, so
    // the result is true. Only an explicit None returns false.
    return platformMode != targetMode
}

/**
 * Maps [textDirection] to a layout text direction constant (0 to 3). [TextDirection.Content] and
 * [TextDirection.Unspecified] follow the layout direction of the first locale in [localeList],
 * or of the default locale.
 */
internal fun resolveTextDirection(
    textDirection: TextDirection,
    localeList: LocaleList?
): Int {
    return when {
        // The two Content-or variants and the two fixed directions map straight to constants.
        textDirection == TextDirection.ContentOrLtr -> 2
        textDirection == TextDirection.ContentOrRtl -> 3
        textDirection == TextDirection.Ltr -> 0
        textDirection == TextDirection.Rtl -> 1
        textDirection == TextDirection.Content ||
                textDirection == TextDirection.Unspecified -> {
            // Converts the Compose locale to a java.util.Locale through its language tag. A null
            // list falls back to the default locale.
            val locale = localeList?.get(0)?.let { java.util.Locale.forLanguageTag(it.toLanguageTag()) } ?: java.util.Locale.getDefault()
            // The helper returns 0 for left-to-right and 1 for right-to-left locales. These become
            // 2 and 3, so an Arabic locale resolves to 3. Any other value falls back to 2.
            when (TextUtilsCompat.getLayoutDirectionFromLocale(locale)) {
                0 -> 2
                1 -> 3
                else -> 2
            }
        }
        else -> throw IllegalStateException("Invalid TextDirection.")
    }
}
