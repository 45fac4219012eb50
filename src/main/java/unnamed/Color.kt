/*
 * Colour constants at file level, each a packed ARGB Compose Color, grouped into a light set and a
 * dark set that match by role.
 */
package unnamed

import androidx.compose.ui.graphics.Color

// The app's Compose palette (light and dark), used by AppTheme's colour schemes and the Kiwi
// components.
val lightPrimary = Color(0xFF1565C0)
val lightSecondary = Color(0xFF546E7A)
val lightTertiary = Color(0xFFF57C00)
val lightBackground = Color(0xFFF5F5F5)
val lightSurface = Color(0xFFFFFFFF)
val lightSecondaryContainer = Color(0xFFE3F2FD)
val lightError = Color(0xFFC62828)
val lightOutline = Color(0xFFBDBDBD)

/**
 * The dark set has the same roles as the light one, plus darkSurfaceVariant, which has no light
 * counterpart.
 */
val darkPrimary = Color(0xFF42A5F5)
val darkSecondary = Color(0xFF90A4AE)
val darkTertiary = Color(0xFFFFB74D)
val darkBackground = Color(0xFF121212)
val darkSurface = Color(0xFF1E1E1E)
val darkSurfaceVariant = Color(0xFF2C2C2C)
val darkSecondaryContainer = Color(0xFF263238)
val darkError = Color(0xFFEF5350)
val darkOutline = Color(0xFF616161)

/**
 * errorContainerColor and the three Neutral constants each have a single value, with no light and
 * dark pair.
 */
val errorContainerColor = Color(0xFFFFCDD2)

val Neutral300 = Color(0xFFE0E0E0)
val Neutral320 = Color(0xFF90CAF9)
val Neutral401 = Color(0xFF424242)
