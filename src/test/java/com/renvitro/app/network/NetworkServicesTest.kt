/*
 * Calls the stats scraper and the balance lookup directly against StandInServer, blocking with
 * runBlocking. It compares the results with values worked out from the records the
 * HeliusHistoryStandIn and HeliusRpcStandIn objects hold.
 */
package com.renvitro.app.network

import com.renvitro.app.expectedFundSol
import com.renvitro.stubs.HeliusHistoryStandIn
import com.renvitro.stubs.HeliusRpcStandIn
import com.renvitro.stubs.StandInServer
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkServicesTest {
    init {
        StandInServer.start()
    }

    @Test
    fun fundSumCountsOnlyIncomingLamportsAcrossPages() {
        val fundChanges = HeliusHistoryStandIn.transactions.mapNotNull { tx ->
            tx.accountData.find { it.account == HeliusHistoryStandIn.FUND_WALLET }?.nativeBalanceChange
        }
        // Checks the data first: there must be over 100 fund entries and some negative changes, so
        // a sum that kept outgoing lamports would fail below.
        assertTrue(fundChanges.size > 100 && fundChanges.any { it < 0 })

        val stats = runBlocking { StatsScraperService.fetchStatsFromWebsite() }!!

        assertEquals(expectedFundSol(), stats.fundValueSol, 1e-9)
    }

    @Test
    fun trackerBalanceAppliesDecimalsAndIsZeroWithoutTokens() {
        // A fresh random wallet, so no credit left by another test can apply to it.
        val wallet = "Wa11et" + UUID.randomUUID().toString().filter(Char::isLetterOrDigit)
        assertEquals(0L, runBlocking { HeliusService.getTrackerBalance(wallet) })

        HeliusRpcStandIn.credit(wallet, "ehipS3kn9GUSnEMgtB9RxCNBVfH5gTNRVxNtqFTBAGS", 123_456_789_000L)

        // 123,456,789,000 raw units at six decimals is 123,456.789; the fraction is dropped.
        assertEquals(123_456L, runBlocking { HeliusService.getTrackerBalance(wallet) })
    }
}
