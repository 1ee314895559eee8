package com.renvitro.app

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Waits, up to 30 s, until some node shows this text. Robolectric's main-thread clock moves only when
 * told, so each look lets it run 100 ms, for the app's delays on the main thread.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) {
    waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }
}
