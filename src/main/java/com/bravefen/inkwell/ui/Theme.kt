/*
 * Builds light and dark Material 3 color schemes from one brand color and a shared grey scale, and
 * wraps composable content in MaterialTheme using the scheme picked by a flag.
 */
package com.bravefen.inkwell.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Brand is both primary and primaryContainer in both schemes, always with Ink on top, so accent
 * elements look alike in light and dark mode.
 */
private val Brand = Color(0xFFF5C518)

/**
 * The light scheme's background (Neutral50) becomes the dark scheme's text color, and the dark
 * scheme's background is Neutral950.
 */
private val Neutral50 = Color(0xFFFAFAFA)
private val Neutral200 = Color(0xFFE5E5E5)
private val Neutral500 = Color(0xFF737373)
private val Neutral700 = Color(0xFF404040)
private val Neutral800 = Color(0xFF262626)
private val Neutral900 = Color(0xFF171717)
private val Neutral950 = Color(0xFF0A0A0A)
private val Ink = Color(0xFF1A1A1A)

private val LightColors = lightColorScheme(
    primary = Brand,
    onPrimary = Ink,
    primaryContainer = Brand,
    onPrimaryContainer = Ink,
    background = Neutral50,
    onBackground = Neutral900,
    surface = Neutral50,
    onSurface = Neutral900,
    surfaceVariant = Neutral200,
    onSurfaceVariant = Neutral700,
    outline = Neutral500,
    outlineVariant = Neutral200,
)

private val DarkColors = darkColorScheme(
    primary = Brand,
    onPrimary = Ink,
    primaryContainer = Brand,
    onPrimaryContainer = Ink,
    background = Neutral950,
    onBackground = Neutral50,
    surface = Neutral950,
    onSurface = Neutral50,
    surfaceVariant = Neutral800,
    onSurfaceVariant = Neutral200,
    outline = Neutral500,
    outlineVariant = Neutral700,
)

/**
 * darkTheme follows the system setting unless the caller passes a fixed value to force one scheme.
 */
@Composable
fun InkwellTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content,
    )
}
