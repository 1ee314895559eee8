/*
 * Opens the export screen and connects a wallet whose address is the Base58 form of
 * standInAccountKey, so crediting that address on HeliusRpcStandIn decides whether access is
 * granted. Credits and swapped host handlers are undone in finally, because StandInServer and its
 * balances outlive each test.
 */
package com.renvitro.app.ui

import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.renvitro.app.MainActivity
import com.renvitro.app.waitForText
import com.renvitro.stubs.AppApiStandIn
import com.renvitro.stubs.HeliusRpcStandIn
import com.renvitro.stubs.StandInServer
import com.solana.mobilewalletadapter.clientlib.standInAccountKey
import com.sun.net.httpserver.HttpHandler
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.sol4k.Base58

@RunWith(RobolectricTestRunner::class)
class ExportTest {
    init {
        StandInServer.start()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val wallet = Base58.encode(standInAccountKey)
    private val mint = "ehipS3kn9GUSnEMgtB9RxCNBVfH5gTNRVxNtqFTBAGS"
    /**
     * 100,000 × 10^6 raw units, which is 100,000 tokens at the six decimals the balance test
     * checks.
     */
    private val enough = 100_000L * 1_000_000L

    @Before
    fun openExport() {
        rule.waitForText("Total Minted")
        rule.onNodeWithText("EXPORT").performClick()
        rule.waitForText("Connect Wallet")
    }

    private fun connectAndExpectDenial() {
        rule.onNodeWithText("Connect Wallet").performClick()
        rule.waitForText("Access Denied")
        // The escaped dollar sign matches the literal $TRACKER in the label.
        rule.onNodeWithText("Current: 0 \$TRACKER").assertExists()
        rule.onNodeWithText("DOWNLOAD CSV").assertDoesNotExist()
    }

    @Test
    fun withoutTokensAccessIsDenied() = connectAndExpectDenial()

    @Test
    fun withEnoughTokensTheCsvHoldsEveryIdOnceInPageOrder() {
        HeliusRpcStandIn.credit(wallet, mint, enough)
        try {
            val resolver = shadowOf(rule.activity.contentResolver)
            // Makes the app's insert into Downloads get the URI ending in /1, which the stream
            // below is registered for, so the CSV lands in memory.
            resolver.setNextDatabaseIdForInserts(0)
            val csv = ByteArrayOutputStream()
            resolver.registerOutputStream(Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/1"), csv)

            rule.onNodeWithText("Connect Wallet").performClick()
            rule.waitForText("DOWNLOAD CSV")
            rule.onNodeWithText("DOWNLOAD CSV").performClick()
            rule.waitForText("Export Successful!")

            rule.onNodeWithText("Domains: 3,210").assertExists()
            rule.onNodeWithText("Folder: Downloads").assertExists()
            val rows = AppApiStandIn.ids.map { "${it.rank},${it.subdomain}.skr,${it.owner},${it.createdAtText}" }
            // A header, then one line per id in AppApiStandIn's order with none repeated; split
            // leaves an empty last element after the final newline.
            assertEquals(listOf("Rank,Domain,Owner,Created_At") + rows + "", csv.toString().split("\n"))
        } finally {
            HeliusRpcStandIn.credit(wallet, mint, -enough)
        }
    }

    @Test
    fun aBalanceLookupWithNoAnswerCountsAsZero() {
        val rpc = StandInServer.hosts.getValue("mainnet.helius-rpc.com")
        // Every RPC connection is now closed unanswered, so the credited tokens can't be seen and
        // the balance must show as 0.
        StandInServer.hosts["mainnet.helius-rpc.com"] = HttpHandler { it.close() }
        HeliusRpcStandIn.credit(wallet, mint, enough)
        try {
            connectAndExpectDenial()
        } finally {
            StandInServer.hosts["mainnet.helius-rpc.com"] = rpc
            HeliusRpcStandIn.credit(wallet, mint, -enough)
        }
    }
}
