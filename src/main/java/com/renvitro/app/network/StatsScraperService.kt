/*
 * Computes the lifetime incoming SOL for one wallet by paging through its Helius transaction
 * history over OkHttp and summing the positive balance changes. fetchStatsFromWebsite is the entry
 * point: it moves the work to the IO dispatcher and turns any thrown exception into a null result.
 * calculateLifetimeFees runs the blocking paging loop. The shared client and Json instance are
 * created once in this object and reused for every call.
 */
package com.renvitro.app.network

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

object StatsScraperService {

    private const val TAG = "StatsScraperService"
    private const val HELIUS_API_KEY = "YOUR_HELIUS_API_KEY"
    private const val SEEKER_FUND_WALLET = "42aFCKvtEwVn74YKpaTUtTmY8HBj6YgZT55HnHCL6kGj"
    /**
     * The wallet and key are built into this base URL, so paging only appends the limit and before
     * parameters.
     */
    private const val HELIUS_TX_API = "https://api.helius.xyz/v0/addresses/$SEEKER_FUND_WALLET/transactions?api-key=$HELIUS_API_KEY"

    private val json = Json {
        // Keys not declared in HeliusTransaction are skipped instead of failing the decode.
        ignoreUnknownKeys = true
    }

    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    // Fetch lifetime Seeker Fund fees using the Helius API
    suspend fun fetchStatsFromWebsite(): WebsiteStats? = withContext(Dispatchers.IO) {
        try {
            // Calculate actual fees from blockchain
            val totalFees = calculateLifetimeFees()
            Log.d(TAG, "Lifetime Seeker Fund fees: $totalFees SOL")
            WebsiteStats(0, totalFees, 0.0)
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching stats: ${e.message}")
            e.printStackTrace()
            null
        }
    }

    // Calculate lifetime fees by summing incoming SOL to the Seeker Fund wallet
    private fun calculateLifetimeFees(): Double {
        var totalLamports = 0L
        var beforeSignature: String? = null
        var pageCount = 0
        val maxPages = 10  // At most 10 pages of 100 transactions

        try {
            do {
                // The first request has no cursor. Each later request passes the last signature of
                // the previous page, so the next page continues from there.
                val url = if (beforeSignature != null) {
                    "$HELIUS_TX_API&limit=100&before=$beforeSignature"
                } else {
                    "$HELIUS_TX_API&limit=100"
                }

                pageCount++
                Log.d(TAG, "Fetching page $pageCount...")

                val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()

                val response = client.newCall(request).execute()
                val body = response.body?.string() ?: "[]"

                // A non-200 status stops paging without throwing, so the sum gathered from earlier
                // pages is still returned.
                if (response.code != 200) {
                    Log.e(TAG, "Bad response: ${response.code}")
                    break
                }

                val transactions: List<HeliusTransaction> = json.decodeFromString(body)

                for (tx in transactions) {
                    val walletData = tx.accountData.find { it.account == SEEKER_FUND_WALLET }
                    // Only inflows count. A transaction where the wallet lost or kept its balance
                    // adds nothing, and one without the wallet in accountData is skipped.
                    if (walletData != null && walletData.nativeBalanceChange > 0) {
                        totalLamports += walletData.nativeBalanceChange
                    }
                }

                if (transactions.isNotEmpty()) {
                    beforeSignature = transactions.last().signature
                }

                Log.d(TAG, "Page $pageCount: ${transactions.size} txs, running total: ${totalLamports / 1_000_000_000.0} SOL")

            } while (pageCount < maxPages && beforeSignature != null)

        } catch (e: Exception) {
            // An exception stops paging and goes on to the caller, which returns null, not a partial total.
            Log.e(TAG, "Error calculating lifetime fees: ${e.message}")
            e.printStackTrace()
            throw e
        }

        // Converts lamports to SOL at 1e9 per SOL, e.g. 2_500_000_000 lamports gives 2.5.
        return totalLamports / 1_000_000_000.0
    }
}
