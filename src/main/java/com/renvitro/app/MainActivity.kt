package com.renvitro.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier

import com.renvitro.app.ui.theme.RenvitroTheme
import com.solana.mobilewalletadapter.clientlib.ActivityResultSender

// Create a CompositionLocal to provide the ActivityResultSender
val LocalActivityResultSender = staticCompositionLocalOf<ActivityResultSender> {
    // There is no usable default, so reading it without a provider is an error
    throw IllegalStateException("No ActivityResultSender provided! Ensure you've wrapped your composables with CompositionLocalProvider.")
}

@Composable
fun Greeting(name: String, modifier: Modifier = Modifier) {
    // Text gets the caller's modifier, so the caller controls layout.
    Text(
        text = "Hello $name!",
        modifier = modifier
    )
}

/**
 * Wraps Greeting in RenvitroTheme for the app's styling; no LocalActivityResultSender
 * provider is needed, since Greeting never reads it.
 */
@Composable
fun GreetingPreview() {
    RenvitroTheme {
        Greeting("Android")
    }
}
