// The HTTPS front of the stand-ins for the servers that the app calls, none of which can be had here. One server
// on 127.0.0.1:443, started once per test JVM (the tests' hosts file, stubs/hosts, maps every host the code calls
// there), hands each request to the stand-in of the host that it names. Its key pair is target/stubs.p12, made by
// android-prep.sh, which the tests' JVM also trusts.
package com.renvitro.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

object StandInServer {
    /** Host name to the stand-in that answers for it; a test may swap one for a while. */
    val hosts = ConcurrentHashMap<String, HttpHandler>()

    private val server: HttpsServer by lazy {
        hosts["api.domain-ledger.example"] = AppApiStandIn
        hosts["api.dexscreener.com"] = DexScreenerStandIn
        hosts["mainnet.helius-rpc.com"] = HeliusRpcStandIn
        hosts["api.helius.xyz"] = HeliusHistoryStandIn
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("javax.net.ssl.trustStore")).use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance("SunX509").apply { init(keyStore, password) }
        // The default provider (Conscrypt under Robolectric), the one the app's clients use
        val tls = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            executor = Executors.newCachedThreadPool { task -> Thread(task).apply { isDaemon = true } }
            createContext("/") { exchange -> dispatch(exchange) }
            start()
        }
    }

    fun start() {
        server
    }

    // A host with no stand-in gets no answer: the connection closes.
    private fun dispatch(exchange: HttpExchange) {
        val handler = hosts[exchange.requestHeaders.getFirst("Host")?.substringBefore(':')] ?: return exchange.close()
        try {
            handler.handle(exchange)
        } catch (e: Exception) {
            exchange.replyJson(400, json("success" to false, "message" to "bad request: ${e.message}"))
        }
    }
}

fun HttpExchange.reply(status: Int, body: ByteArray, type: String) {
    responseHeaders.set("Content-Type", type)
    sendResponseHeaders(status, body.size.toLong())
    responseBody.use { it.write(body) }
}

fun HttpExchange.replyJson(status: Int, body: JsonElement) = reply(status, body.toString().toByteArray(), "application/json")

fun HttpExchange.jsonBody(): JsonObject = Json.parseToJsonElement(requestBody.readBytes().decodeToString()).jsonObject

fun HttpExchange.query(): Map<String, String> = requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
    .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

/** A JSON value from plain Kotlin ones: strings, numbers, booleans, null, lists and JSON elements. */
fun jsonOf(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is List<*> -> JsonArray(value.map(::jsonOf))
    else -> error("no JSON form for $value")
}

fun json(vararg fields: Pair<String, Any?>) = JsonObject(fields.associate { (key, value) -> key to jsonOf(value) })

/** Bytes that one seed always gives, for generated keys and signatures. */
fun seededBytes(size: Int, random: Random): ByteArray = ByteArray(size).also { random.nextBytes(it) }
