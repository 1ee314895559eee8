/*
 * Exercises the tracker against StandInServer: the stats row, the sort tabs, name and rank search,
 * a late search answer, refresh and a stale newest page. Each test starts once the newest id is
 * shown. Anything shared that a test changes, such as the default time zone, a host handler, a
 * price or the lagging counter, is restored in finally.
 */
package com.renvitro.app.ui

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.renvitro.app.MainActivity
import com.renvitro.app.expectedFundSol
import com.renvitro.app.waitForText
import com.renvitro.stubs.AppApiStandIn
import com.renvitro.stubs.StandInServer
import com.sun.net.httpserver.HttpHandler
import java.time.Duration
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrackerTest {
    init {
        StandInServer.start()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val ids = AppApiStandIn.ids
    private val newest = "${ids.last().subdomain}.skr"

    @Before
    fun waitForTracker() {
        rule.waitForText(newest)
    }

    private fun search(query: String) {
        // onNode fails unless exactly one node can take text, the search field; replacing its text
        // drops any earlier query.
        rule.onNode(hasSetTextAction()).performTextReplacement(query)
        rule.onNodeWithText("SEARCH").performClick()
    }

    @Test
    fun statsShowTheRegisterPricesAndFund() {
        rule.onNodeWithText("3,210").assertExists()
        // Ids created today (UTC) among the newest 500
        rule.onNodeWithText("${AppApiStandIn.MINTED_TODAY}").assertExists()
        rule.onNodeWithText("$142.35").assertExists()
        rule.onNodeWithText("$0.000431").assertExists()
        rule.onNodeWithText("$18,251").assertExists()
        val fundSol = expectedFundSol()
        val fundUsd = fundSol * AppApiStandIn.prices.getValue("SOL")
        rule.waitForText("%,.2f SOL ($%,.0f)".format(fundSol, fundUsd))
        // This stat is the fund's USD value divided by 600 and truncated, e.g. 175,741 gives 292.
        rule.onNodeWithText("${(fundUsd / 600).toInt()}").assertExists()
    }

    @Test
    fun sortOrdersSwitchBetweenTheApiAndTheAssets() {
        rule.onNodeWithText("OLDEST").performClick()
        rule.waitForText("loka.skr")
        // OLDEST shows the other end of the list, so the newest id must be gone.
        rule.onNodeWithText(newest).assertDoesNotExist()
        rule.onNodeWithText("NAME").performClick()
        rule.waitForText("bebebe.skr")
        rule.onNodeWithText("LENGTH").performClick()
        rule.waitForText("bedo.skr")
        // bebebe.skr, shown under NAME, is off the list under LENGTH, so the order really changed.
        rule.onNodeWithText("bebebe.skr").assertDoesNotExist()
        rule.onNodeWithText("NEWEST").performClick()
        rule.waitForText(newest)
    }

    @Test
    fun nameSearchFindsAnIdInUtcAndABlankQueryRestoresTheList() {
        val zone = TimeZone.getDefault()
        // A zone behind UTC, so a card shifted into the device zone would not match the UTC text
        // expected below.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            val id = ids[999]
            search("${id.subdomain}.skr")
            rule.waitForText("${id.subdomain}.skr")
            rule.onNodeWithText(id.createdAtText.take(16).replace('T', ' ')).assertExists()
            rule.onNodeWithText(newest).assertDoesNotExist()
        } finally {
            TimeZone.setDefault(zone)
        }
        search("nosuchname")
        rule.waitForText("No ids found")
        // A blank query counts as none and brings back the full list.
        search(" ")
        rule.waitForText(newest)
    }

    @Test
    fun aLookupThatAnswersAfterClearLeavesTheListAsCleared() {
        val api = StandInServer.hosts.getValue("api.domain-ledger.example")
        val answered = CountDownLatch(1)
        // Each API answer is held back one second, so CLEAR is tapped before it arrives; the latch
        // is released once the answer has been served.
        StandInServer.hosts["api.domain-ledger.example"] = HttpHandler {
            try {
                Thread.sleep(1_000)
                api.handle(it)
            } finally {
                answered.countDown()
            }
        }
        try {
            search("${ids[999].subdomain}.skr")
            rule.onNodeWithText("CLEAR").performClick()
            answered.await()
        } finally {
            StandInServer.hosts["api.domain-ledger.example"] = api
        }
        // Lets the late answer reach the app, then runs the main looper so that any update it
        // posts would be on screen before the checks.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        rule.onNodeWithText(newest).assertExists()
        rule.onNodeWithText("${ids[999].subdomain}.skr").assertDoesNotExist()
    }

    @Test
    fun rankSearchFindsALocalIdAndOneOnlyTheApiHolds() {
        rule.onNodeWithText("Search by: Name").performClick()
        search("7")
        // Ranks are 1-based in list order: rank 7 is ids[6] and rank 1000 is ids[999].
        rule.waitForText("${ids[6].subdomain}.skr")
        search("1000")
        // As the test name states, only the API holds this id, so the app must ask the API for it.
        rule.waitForText("${ids[999].subdomain}.skr")
        rule.onNodeWithText("${ids[6].subdomain}.skr").assertDoesNotExist()
    }

    @Test
    fun refreshReloadsPrices() {
        val solUsd = AppApiStandIn.prices.getValue("SOL")
        AppApiStandIn.prices["SOL"] = 150.0
        try {
            rule.onNodeWithText("REFRESH").performClick()
            rule.waitForText("$150.00")
        } finally {
            AppApiStandIn.prices["SOL"] = solUsd
        }
    }

    @Test
    fun aStaleNewestPageIsFetchedAgain() {
        AppApiStandIn.laggingAnswers.set(2)
        try {
            rule.onNodeWithText("REFRESH").performClick()
            rule.waitForText("REFRESH")
            // The counter reaching 0 shows both stale answers were used up, so the newest page was
            // fetched again.
            assertEquals(0, AppApiStandIn.laggingAnswers.get())
            rule.onNodeWithText(newest).assertExists()
        } finally {
            AppApiStandIn.laggingAnswers.set(0)
        }
    }
}
