/*
 * Holds the fund screen's back-button label: one bold Text in the dark background color, kept on
 * this object so the button receives the same lambda on every composition.
 */
package com.renvitro.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Shared composable button label used by SeekerFundScreen.
object SeekerFundScreenLambdas {
    /**
     * Same text and styling as ExportScreen's "Back to Tracker" label, but a separate instance
     * with its own key.
     */
    internal val backToTrackerLabel: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
        androidx.compose.material3.Text(text = "Back to Tracker", color = com.renvitro.app.ui.theme.SeekerBackground, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
    }
}
