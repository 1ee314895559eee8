/*
 * Drives the id detail and fund screens of MainActivity against StandInServer. Each test begins
 * once the newest id is on the tracker. The detail tests tap that id, wait for its owner and copy
 * its share image. Host handlers swapped for a test are put back in finally, because the server is
 * shared.
 */
package com.renvitro.app.ui

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.renvitro.app.MainActivity
import com.renvitro.app.expectedFundSol
import com.renvitro.app.waitFor
import com.renvitro.app.waitForText
import com.renvitro.stubs.AppApiStandIn
import com.renvitro.stubs.StandInServer
import com.sun.net.httpserver.HttpHandler
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailAndFundTest {
    init {
        StandInServer.start()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val id = AppApiStandIn.ids.last()

    @Before
    fun openTheNewestId() {
        rule.waitForText("${id.subdomain}.skr")
    }

    private fun openDetailAndCopy() {
        rule.onNodeWithText("${id.subdomain}.skr").performClick()
        rule.waitForText(id.owner)
        rule.onNodeWithText("Copy Image").performClick()
        rule.onNodeWithText("OK, Got it").performClick()
    }

    @Test
    fun detailShowsTheIdAndCopiesItsShareImage() {
        // The card shows only a shortened form of this time, so its full text appearing marks the
        // detail screen.
        rule.onNodeWithText(id.createdAtText).assertDoesNotExist()
        openDetailAndCopy()
        rule.onNodeWithText(id.createdAtText).assertExists()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Polled, since the toast appears only after the copy has finished.
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "Image copied to clipboard!" }
        val uri = clipboard.primaryClip!!.getItemAt(0).uri
        assertTrue("$uri", uri.toString().startsWith("content://com.renvitro.app.fileprovider/"))
        val file = File(rule.activity.cacheDir, "share_images/${id.subdomain}.png")
        // Byte equality means the cached file holds exactly the image the API served.
        assertArrayEquals(AppApiStandIn.shareImage(id.subdomain), file.readBytes())
        rule.onNodeWithText("Copy Image").assertExists()
    }

    @Test
    fun anImageThatCannotBeFetchedFailsAndStopsTheSpinner() {
        val api = StandInServer.hosts.getValue("api.domain-ledger.example")
        // Every API request now has its connection closed without a response.
        StandInServer.hosts["api.domain-ledger.example"] = HttpHandler { it.close() }
        try {
            openDetailAndCopy()
            rule.waitFor { ShadowToast.getTextOfLatestToast() == "Failed to copy image" }
            // Copy Image returning shows the spinner stopped after the failure.
            rule.waitForText("Copy Image")
        } finally {
            StandInServer.hosts["api.domain-ledger.example"] = api
        }
    }

    @Test
    fun fundScreenShowsTheFundAndOpensACreatorLink() {
        val fundSol = expectedFundSol()
        val fundUsd = fundSol * AppApiStandIn.prices.getValue("SOL")
        // The tracker rounds the USD part to whole dollars: 1234.567 SOL at 142.35 gives 1,234.57
        // SOL ($175,741).
        rule.waitForText("%,.2f SOL ($%,.0f)".format(fundSol, fundUsd))
        rule.onNodeWithText("Seeker Fund").performClick()
        rule.waitForText("%,.2f SOL".format(fundSol))
        rule.onNodeWithText("$%,.2f".format(fundUsd)).assertExists()
        rule.onNodeWithText("Solscan").performClick()
        // Robolectric records the started activity's intent instead of opening it, so its data
        // string is the link's target.
        val opened = shadowOf(rule.activity).nextStartedActivity
        assertEquals("https://solscan.io/account/ExampLeCreatorWa11etAddress1111111111111111", opened.dataString)
        rule.onNodeWithText("Back to Tracker").performClick()
        rule.waitForText("Total Minted")
    }
}
