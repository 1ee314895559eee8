/*
 * Defines the fixed dark palette, the default Material typography, the grid drawn behind screens
 * and the theme wrapper that maps the palette onto Material color roles. Screens also read these
 * colors and Typography directly.
 */
package com.renvitro.app.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Dark palette: light accents on a near-black background keep text readable.
val SeekerBackground = Color(0xFF0A0E14)
val SeekerCard = Color(0xFF151C26)
val SeekerGrid = Color(0xFF56677D)
val SeekerCyan = Color(0xFF00E5FF)
val SeekerGreen = Color(0xFF00E676)
val SeekerRed = Color(0xFFFF5252)
val HoloBlue = Color(0xFF33B5E5)

/**
 * Other files import this value, not the Material class of the same name.
 */
val Typography = Typography()

/**
 * Faint grid lines behind a screen's content, 32dp apart.
 */
@Composable
fun GridBackground() {
    Canvas(modifier = Modifier.fillMaxSize()) {
        // Converted for the screen density. Lines start at 0 and repeat while short of the edge,
        // so at density 1 a 100px-wide canvas gets vertical lines at 0, 32, 64 and 96.
        val step = 32.dp.toPx()
        val line = SeekerGrid.copy(alpha = 0.3f)
        var x = 0f
        while (x < size.width) {
            drawLine(line, Offset(x, 0f), Offset(x, size.height))
            x += step
        }
        var y = 0f
        while (y < size.height) {
            drawLine(line, Offset(0f, y), Offset(size.width, y))
            y += step
        }
    }
}

@Composable
fun RenvitroTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = SeekerCyan,
            onPrimary = SeekerBackground,
            secondary = SeekerGreen,
            background = SeekerBackground,
            surface = SeekerCard,
            error = SeekerRed
        ),
        typography = Typography,
        content = content
    )
}
