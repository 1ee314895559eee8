// Stand-ins for Helius: its Solana RPC (mainnet.helius-rpc.com), which answers getTokenAccountsByOwner from a
// token ledger that starts empty: no wallet holds any token unless a test's own call credits it; and its
// transaction history (api.helius.xyz), GET /v0/addresses/{address}/transactions newest first, paged by limit
// (100 at most) and the before signature, over a generated history of SOL sent to and from the Seeker Fund wallet.
package com.renvitro.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.math.BigDecimal
import java.security.MessageDigest
import java.time.Instant
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.sol4k.Base58

object HeliusRpcStandIn : HttpHandler {
    /** Each mint's decimals. */
    private val decimals = mapOf("ehipS3kn9GUSnEMgtB9RxCNBVfH5gTNRVxNtqFTBAGS" to 6)

    /** (owner, mint) to the raw amount held. */
    private val ledger = ConcurrentHashMap<Pair<String, String>, Long>()

    fun credit(owner: String, mint: String, rawAmount: Long) {
        ledger.merge(owner to mint, rawAmount, Long::plus)
    }

    override fun handle(exchange: HttpExchange) {
        val request = exchange.jsonBody()
        val id = request["id"]
        // Only getTokenAccountsByOwner is answered here; every other method gets a
        // method-not-found error, while Helius's RPC serves the whole Solana API.
        if (request["method"]?.jsonPrimitive?.content != "getTokenAccountsByOwner") {
            return exchange.replyJson(200, json("jsonrpc" to "2.0", "id" to id, "error" to json("code" to -32601, "message" to "Method not found")))
        }
        val params = request["params"]!!.jsonArray
        val owner = params[0].jsonPrimitive.content
        val mint = params[1].jsonObject["mint"]!!.jsonPrimitive.content
        val places = decimals[mint] ?: 0
        val accounts = listOfNotNull(ledger[owner to mint]?.let { amount ->
            val tokenAmount = json("amount" to "$amount", "decimals" to places, "uiAmountString" to BigDecimal(amount).movePointLeft(places).toPlainString())
            val info = json("mint" to mint, "owner" to owner, "tokenAmount" to tokenAmount)
            val address = Base58.encode(MessageDigest.getInstance("SHA-256").digest("$owner/$mint".toByteArray()))
            json("pubkey" to address, "account" to json("data" to json("program" to "spl-token", "parsed" to json("type" to "account", "info" to info))))
        })
        exchange.replyJson(200, json("jsonrpc" to "2.0", "id" to id, "result" to json("context" to json("slot" to 1), "value" to accounts)))
    }
}

object HeliusHistoryStandIn : HttpHandler {
    const val FUND_WALLET = "42aFCKvtEwVn74YKpaTUtTmY8HBj6YgZT55HnHCL6kGj"
    private const val HISTORY = 250
    private const val FEE = 5000L

    class Change(val account: String, val nativeBalanceChange: Long)
    class Transaction(val signature: String, val timestamp: Long, val accountData: List<Change>)

    /** Newest first; three in four send SOL to the fund, the others pay out of it. */
    val transactions: List<Transaction> = (HISTORY downTo 1).map { n ->
        val random = Random(1_000_000L + n)
        val counterparty = Base58.encode(seededBytes(32, random))
        val lamports = 1_000_000L + random.nextInt(2_000_000_000)
        val changes = if (random.nextInt(4) != 0) {
            listOf(Change(counterparty, -lamports - FEE), Change(FUND_WALLET, lamports))
        } else {
            listOf(Change(FUND_WALLET, -lamports - FEE), Change(counterparty, lamports))
        }
        Transaction(Base58.encode(seededBytes(64, random)), Instant.parse("2025-08-01T00:00:00Z").epochSecond + n * 3600L, changes)
    }

    override fun handle(exchange: HttpExchange) {
        val address = Regex("/v0/addresses/([^/]+)/transactions").matchEntire(exchange.requestURI.path)?.groupValues?.get(1)
            ?: return exchange.replyJson(404, json("error" to "not found"))
        val query = exchange.query()
        // The api-key query parameter, which Helius requires, is never read here.
        val limit = (query["limit"]?.toInt() ?: 100).coerceIn(1, 100)
        val history = transactions.filter { tx -> tx.accountData.any { it.account == address } }
        val before = query["before"]
        val start = if (before == null) 0 else history.indexOfFirst { it.signature == before } + 1
        require(before == null || start > 0) { "unknown before signature" }
        // Each transaction here has only its signature, timestamp and native balance changes,
        // whereas Helius's enhanced transactions also carry type, fee, nativeTransfers,
        // tokenTransfers and more.
        exchange.replyJson(200, jsonOf(history.drop(start).take(limit).map { tx ->
            json("signature" to tx.signature, "timestamp" to tx.timestamp,
                "accountData" to tx.accountData.map { json("account" to it.account, "nativeBalanceChange" to it.nativeBalanceChange) })
        }))
    }
}
