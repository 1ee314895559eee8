/*
 * Looks up how much of one fixed token mint a wallet holds by posting a getTokenAccountsByOwner
 * JSON-RPC call through a single shared OkHttp client. The blocking call runs on the IO
 * dispatcher, and the reply is read as raw text, where regexes take the first amount and decimals
 * fields and scale the amount down to whole tokens.
 */
package com.renvitro.app.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import kotlin.math.pow

object HeliusService {
    private const val HELIUS_RPC = "https://mainnet.helius-rpc.com/?api-key=YOUR_HELIUS_API_KEY"

    /**
     * Sent as the mint filter, so only token accounts of this one mint come back.
     */
    private const val TRACKER_MINT = "ehipS3kn9GUSnEMgtB9RxCNBVfH5gTNRVxNtqFTBAGS"
    private val client = OkHttpClient()
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Returns the tracker token balance held by [walletAddress], already divided by
     * 10^decimals of the mint (6 if the response reports none). Returns 0 on any failure.
     */
    suspend fun getTrackerBalance(walletAddress: String): Long = withContext(Dispatchers.IO) {
        try {
            // JsonPrimitive quotes and escapes the address. jsonParsed encoding makes amount and
            // decimals appear as named fields the regexes can find.
            val requestBody = """
                    {
                        "jsonrpc": "2.0",
                        "id": 1,
                        "method": "getTokenAccountsByOwner",
                        "params": [
                            ${JsonPrimitive(walletAddress)},
                            {"mint": "$TRACKER_MINT"},
                            {"encoding": "jsonParsed"}
                        ]
                    }
                """.trimIndent()

            val httpRequest = Request.Builder()
                .url(HELIUS_RPC)
                .post(requestBody.toRequestBody("application/json".toMediaType()))
                .build()

            val response = client.newCall(httpRequest).execute()

            response.body?.string()?.let { responseBody ->
                val amountRegex = """"amount"\s*:\s*"(\d+)"""".toRegex()
                val decimalsRegex = """"decimals"\s*:\s*(\d+)""".toRegex()
                
                val amountMatch = amountRegex.find(responseBody)
                val decimalsMatch = decimalsRegex.find(responseBody)
                
                if (amountMatch != null) {
                    val amount = amountMatch.groupValues[1].toLongOrNull() ?: 0L
                    val decimals = decimalsMatch?.groupValues?.get(1)?.toIntOrNull() ?: 6
                    // Integer division drops the fraction: amount 2500000 with decimals 6 gives
                    // 2500000 / 1000000 = 2.
                    return@withContext amount / 10.0.pow(decimals).toLong()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached on a null body, no amount match, or a caught exception.
        0L
    }
}
