/*
 * Holds the three labels ExportScreen passes as the content slot of its buttons. Each is a
 * RowScope lambda that draws one Text. Each is built once through composableLambdaInstance with
 * its own fixed integer key and kept on this object, so every composition receives the same
 * instance.
 */
package com.renvitro.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable button labels used by ExportScreen.
object ExportScreenLambdas {
    /**
     * Kept as one shared instance, so the button receives the same lambda each composition and its
     * content can be skipped.
     */
    internal val backToTrackerLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(-600435256, false, @Composable fun RowScope.() {
        androidx.compose.material3.Text(text = "Back to Tracker", color = com.renvitro.app.ui.theme.SeekerBackground, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
    }) as @Composable RowScope.() -> Unit

    /**
     * White text of normal weight, where the other two labels draw bold text in the dark
     * background color.
     */
    internal val tryAnotherLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(-1108417539, false, @Composable fun RowScope.() {
        androidx.compose.material3.Text(text = "Try Another", color = androidx.compose.ui.graphics.Color.White)
    }) as @Composable RowScope.() -> Unit

    internal val buyTrackerLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(1590965862, false, @Composable fun RowScope.() {
        // The escaped dollar sign prints a literal "$TRACKER" rather than being read as a string
        // template.
        androidx.compose.material3.Text(text = "Buy \$TRACKER", color = com.renvitro.app.ui.theme.SeekerBackground, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
    }) as @Composable RowScope.() -> Unit
}
