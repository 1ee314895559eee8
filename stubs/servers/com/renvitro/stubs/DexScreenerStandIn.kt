// Stand-in for DexScreener's token API (api.dexscreener.com): GET /latest/dex/tokens/{mints}, answering the
// pairs that trade those tokens (comma-separated mints) from the pairs that it holds, or null when none does.
package com.renvitro.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler

object DexScreenerStandIn : HttpHandler {
    class TradingPair(val baseMint: String, val quoteSymbol: String, val priceUsd: String, val volume24h: Double)

    val pairs = listOf(
        TradingPair("ehipS3kn9GUSnEMgtB9RxCNBVfH5gTNRVxNtqFTBAGS", "SOL", "0.000431", 18250.5),
        TradingPair("ehipS3kn9GUSnEMgtB9RxCNBVfH5gTNRVxNtqFTBAGS", "USDC", "0.000429", 912.0),
        TradingPair("So11111111111111111111111111111111111111112", "USDC", "142.35", 1.25e9)
    )

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        require(exchange.requestMethod == "GET" && path.startsWith("/latest/dex/tokens/")) { path }
        val mints = path.removePrefix("/latest/dex/tokens/").split(',')
        val found = pairs.filter { it.baseMint in mints }.map {
            // Each pair here carries only its base address, quote symbol, priceUsd and volume.h24,
            // whereas DexScreener's real pairs also carry chainId, dexId, pairAddress, liquidity
            // and more.
            json("baseToken" to json("address" to it.baseMint), "quoteToken" to json("symbol" to it.quoteSymbol),
                "priceUsd" to it.priceUsd, "volume" to json("h24" to it.volume24h))
        }
        exchange.replyJson(200, json("schemaVersion" to "1.0.0", "pairs" to found.ifEmpty { null }))
    }
}
