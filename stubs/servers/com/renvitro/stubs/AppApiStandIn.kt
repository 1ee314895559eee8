// Stand-in for the app's own API (NetworkModule.BASE_URL): POST allDomains, domain and priceData, and GET
// share/{name}.png, the share image of an id. It holds a generated register of ids: ranks 1..COUNT without gaps,
// minted an hour apart from 2025-08-01 (UTC), but the newest MINTED_TODAY, minted a minute apart from today's
// midnight (UTC); and a table of prices.
package com.renvitro.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import org.sol4k.Base58

object AppApiStandIn : HttpHandler {
    const val COUNT = 3210
    const val MINTED_TODAY = 25
    /** How far a lagging index is behind. */
    const val LAG = 1500

    private val SYLLABLES = listOf("ka", "lo", "mi", "nu", "ra", "se", "ti", "vo", "be", "do", "fa", "gu", "ja", "pe", "wi", "zo")
    private val FIRST_MINT = Instant.parse("2025-08-01T00:00:00Z").epochSecond
    private val TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

    class Id(val rank: Int, val subdomain: String, val owner: String, val createdAt: Long, val tx: String) {
        val createdAtText: String get() = TIME_FORMAT.format(Instant.ofEpochSecond(createdAt))
    }

    /** Oldest first. */
    val ids: List<Id> = run {
        val midnight = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond()
        (1..COUNT).map { rank ->
            val random = Random(rank.toLong())
            val todayIndex = rank - (COUNT - MINTED_TODAY)
            val createdAt = if (todayIndex > 0) midnight + todayIndex * 60L else FIRST_MINT + (rank - 1) * 3600L
            Id(rank, nameOf(rank), Base58.encode(seededBytes(32, random)), createdAt, Base58.encode(seededBytes(64, random)))
        }
    }
    private val byName = ids.associateBy { it.subdomain }

    /** Ticker to its USD price; a test may change one. */
    val prices = ConcurrentHashMap(mapOf("SOL" to 142.35, "BTC" to 97120.0))

    /** The next this many newest-first pages come from an index LAG ids behind; only a test sets it. */
    val laggingAnswers = AtomicInteger()

    // The rank's digits in base 16, a syllable each: 1 is "loka", 241 "lokaka".
    private fun nameOf(rank: Int): String {
        val name = StringBuilder()
        var n = rank + SYLLABLES.size - 1
        while (n > 0) {
            name.insert(0, SYLLABLES[n % SYLLABLES.size])
            n /= SYLLABLES.size
        }
        return name.toString()
    }

    /** The share image of an id: one cyan disc on the app's dark background. */
    fun shareImage(name: String): ByteArray {
        val image = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(0x0A0E14)
            fillRect(0, 0, 96, 96)
            color = Color(0x00E5FF)
            fillOval(16, 16, 64, 64)
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        when {
            exchange.requestMethod == "GET" && path.startsWith("/share/") && path.endsWith(".png") -> {
                val name = path.removePrefix("/share/").removeSuffix(".png")
                if (name in byName) exchange.reply(200, shareImage(name), "image/png") else notFound(exchange)
            }
            exchange.requestMethod != "POST" -> exchange.replyJson(405, json("success" to false, "message" to "POST only"))
            path == "/allDomains" -> allDomains(exchange)
            path == "/domain" -> domain(exchange)
            path == "/priceData" -> priceData(exchange)
            else -> notFound(exchange)
        }
    }

    private fun notFound(exchange: HttpExchange) = exchange.replyJson(404, json("success" to false, "message" to "not found"))

    private fun allDomains(exchange: HttpExchange) {
        val request = exchange.jsonBody()
        val page = (request["page"] as? JsonPrimitive)?.intOrNull ?: 1
        val pageSize = (request["pageSize"] as? JsonPrimitive)?.intOrNull ?: 500
        val order = (request["order"] as? JsonPrimitive)?.contentOrNull ?: "asc"
        val sortBy = (request["sortBy"] as? JsonPrimitive)?.contentOrNull ?: "rank"
        require(page >= 1 && pageSize >= 1 && order in setOf("asc", "desc") && sortBy == "rank") { "page, pageSize, order or sortBy" }
        val lagging = order == "desc" && laggingAnswers.getAndUpdate { if (it > 0) it - 1 else 0 } > 0
        val index = if (lagging) ids.dropLast(LAG) else ids
        val ordered = if (order == "desc") index.asReversed() else index
        val start = minOf((page - 1).toLong() * pageSize, ordered.size.toLong()).toInt()
        val data = ordered.drop(start).take(pageSize)
        exchange.replyJson(200, json(
            "success" to true,
            "message" to "OK",
            "pagination" to json("total" to ids.size, "page" to page, "pageSize" to pageSize, "totalPages" to (ids.size + pageSize - 1) / pageSize),
            "data" to data.map {
                json("subdomain" to it.subdomain, "owner" to it.owner, "created_at" to it.createdAtText, "rank" to "${it.rank}", "subdomain_tx" to it.tx)
            }
        ))
    }

    private fun domain(exchange: HttpExchange) {
        val id = byName[(exchange.jsonBody()["domain"] as? JsonPrimitive)?.contentOrNull] ?: return notFound(exchange)
        exchange.replyJson(200, json("owner" to id.owner, "createdAt" to id.createdAt, "rank" to "${id.rank}", "domainTLD" to "skr"))
    }

    private fun priceData(exchange: HttpExchange) {
        val price = prices[(exchange.jsonBody()["ticker"] as? JsonPrimitive)?.contentOrNull] ?: return notFound(exchange)
        exchange.replyJson(200, json("usdPrice" to price, "timestamp" to Instant.now().epochSecond))
    }
}
