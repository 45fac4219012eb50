/*
 * Builds the app's Material 3 theme. Two fixed color schemes map the imported palette values onto
 * Material color roles. AppTheme picks a scheme from the dark-mode flag and the dynamic-color
 * option, then wraps the content in MaterialTheme together with the shared shapes and typography,
 * so every descendant composable reads these values.
 */
package com.solnofen.fxtrade.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import unnamed.AppShapes
import unnamed.AppTypography
import unnamed.darkBackground
import unnamed.darkError
import unnamed.darkOutline
import unnamed.darkPrimary
import unnamed.darkSecondary
import unnamed.darkSecondaryContainer
import unnamed.darkSurface
import unnamed.darkSurfaceVariant
import unnamed.darkTertiary
import unnamed.errorContainerColor
import unnamed.lightBackground
import unnamed.lightError
import unnamed.lightOutline
import unnamed.lightPrimary
import unnamed.lightSecondary
import unnamed.lightSecondaryContainer
import unnamed.lightSurface
import unnamed.lightTertiary

/**
 * Text and icon roles on light surfaces use darkBackground, and roles on colored fills use
 * lightSurface. Each container role reuses its base color, so primaryContainer draws the same as
 * primary. The scrim is black at 32% opacity.
 */
private val LightColors = lightColorScheme(
    primary = lightPrimary,
    onPrimary = lightSurface,
    secondary = lightSecondary,
    onSecondary = lightSurface,
    error = lightError,
    onError = lightSurface,
    background = lightBackground,
    onBackground = darkBackground,
    surface = lightSurface,
    onSurface = darkBackground,
    surfaceVariant = lightBackground,
    onSurfaceVariant = lightSecondary,
    outline = lightOutline,

    primaryContainer = lightPrimary,
    onPrimaryContainer = lightSurface,
    secondaryContainer = lightSecondaryContainer,
    onSecondaryContainer = darkBackground,
    tertiary = lightTertiary,
    onTertiary = darkBackground,
    tertiaryContainer = lightTertiary,
    onTertiaryContainer = darkBackground,
    errorContainer = errorContainerColor,
    onErrorContainer = darkBackground,
    surfaceTint = Color.White,

    inversePrimary = lightPrimary,
    inverseSurface = darkBackground,
    inverseOnSurface = lightSurface,
    scrim = Color.Black.copy(alpha = 0.32f)
)

/**
 * This scheme mirrors the light mapping with the dark palette. errorContainer uses the same color
 * as the light scheme, while onErrorContainer switches to lightSurface so the text contrasts with
 * it.
 */
private val DarkColors = darkColorScheme(
    primary = darkPrimary,
    onPrimary = lightSurface,
    secondary = darkSecondary,
    onSecondary = lightSurface,
    error = darkError,
    onError = lightSurface,
    background = darkBackground,
    onBackground = lightBackground,
    surface = darkSurface,
    onSurface = lightBackground,
    surfaceVariant = darkSurfaceVariant,
    onSurfaceVariant = darkSecondary,
    outline = darkOutline,

    primaryContainer = darkPrimary,
    onPrimaryContainer = lightSurface,
    secondaryContainer = darkSecondaryContainer,
    onSecondaryContainer = lightBackground,
    tertiary = darkTertiary,
    onTertiary = darkBackground,
    tertiaryContainer = darkTertiary,
    onTertiaryContainer = darkBackground,
    errorContainer = errorContainerColor,
    onErrorContainer = lightSurface,
    surfaceTint = Color.White,

    inversePrimary = darkPrimary,
    inverseSurface = lightBackground,
    inverseOnSurface = darkSurface,
    scrim = Color.Black.copy(alpha = 0.32f)
)

@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // The branches are checked in order, so dynamic color wins whenever it is allowed. For
    // example, with dynamicColor true on API 30 the first condition fails and the static
    // DarkColors or LightColors is used.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // Dynamic schemes are read from the system and need a Context, which LocalContext
            // supplies during composition.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColors
        else -> LightColors
    }

    // MaterialTheme exposes these values to all nested content.
    MaterialTheme(
        colorScheme = colorScheme,
        shapes = AppShapes,
        typography = AppTypography,
        content = content
    )
}
