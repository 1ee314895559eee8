package com.renvitro.app

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText

/** Waits, up to 30 s, until some node shows this text. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) {
    waitUntil(30_000) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
}
