/*
 * Shared test helpers for waiting on the Robolectric main looper and for computing the fund value
 * the app should show.
 */
package com.renvitro.app

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.renvitro.stubs.HeliusHistoryStandIn
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Waits, up to 30 s, until the condition holds. Robolectric's main-thread clock moves only when told, so
 * each look lets it run 100 ms, for the app's delays on the main thread.
 */
fun ComposeTestRule.waitFor(condition: () -> Boolean) {
    waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }
}

/**
 * Uses onAllNodesWithText so that a text shown more than once still counts, instead of failing the
 * match.
 */
fun ComposeTestRule.waitForText(text: String) = waitFor { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** The fund's lifetime income in SOL, from the history stand-in's own records. */
fun expectedFundSol(): Double = HeliusHistoryStandIn.transactions.sumOf { tx ->
    tx.accountData.filter { it.account == HeliusHistoryStandIn.FUND_WALLET && it.nativeBalanceChange > 0 }
        .sumOf { it.nativeBalanceChange }
} / 1_000_000_000.0
