/*
 * Holds the composable slot contents the detail screen passes to its back button, image loader,
 * copy button and dialog buttons, each created once as a property instead of as a new lambda per
 * composition. Only the back arrow is wrapped with composableLambdaInstance; the others are plain
 * anonymous composable functions.
 */
package com.renvitro.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

// Shared composable lambdas used by DomainDetailScreen.
object DomainDetailScreenLambdas {
    /**
     * Stored once and reused, so every composition passes the identical lambda and Compose can
     * skip it; false marks it untracked, as it reads no state.
     */
    internal val backArrowIcon: @Composable () -> Unit = composableLambdaInstance(-2094619371, false, @Composable fun() {
        // The white tint is fixed here, so the back arrow ignores any surrounding content color.
        androidx.compose.material3.Icon(imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = androidx.compose.ui.graphics.Color.White)
    }) as @Composable () -> Unit

    /**
     * Receives the Loading state but doesn't read it, so the spinner looks the same for every
     * load.
     */
    internal val imageLoadingSpinner: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = @Composable fun SubcomposeAsyncImageScope.(state: AsyncImagePainter.State.Loading) {
        // Shown only while the image is loading; the 24dp spinner with a 2dp stroke stands in the
        // image slot until another painter state replaces it.
        androidx.compose.material3.CircularProgressIndicator(modifier = androidx.compose.ui.Modifier.size(24.dp), color = com.renvitro.app.ui.theme.HoloBlue, strokeWidth = 2.dp)
    }

    /**
     * Shown inside the copy button's RowScope while a copy runs, replacing the Copy Image label.
     */
    internal val copyingSpinner: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
        // A smaller 16dp spinner in SeekerBackground, sized to sit inside a button row where the
        // label would be.
        androidx.compose.material3.CircularProgressIndicator(modifier = androidx.compose.ui.Modifier.size(16.dp), color = com.renvitro.app.ui.theme.SeekerBackground, strokeWidth = 2.dp)
    }

    /**
     * Label of the dialog's confirm button, which closes the dialog and starts the copy.
     */
    internal val okGotItLabel: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
        androidx.compose.material3.Text(text = "OK, Got it")
    }

    /**
     * Label of the dialog's dismiss button, which only closes the dialog.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
        androidx.compose.material3.Text(text = "Cancel")
    }
}
