/*
 * Top-level response wrapping a list of pairs, null when the key is absent.
 */
package com.renvitro.app.network

import kotlinx.serialization.Serializable

@Serializable
data class DexScreenerResponse(
    val pairs: List<DexPair>? = null
)
