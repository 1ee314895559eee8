/*
 * One pair's price, kept as text, plus an optional volume; missing JSON keys stay null.
 */
package com.renvitro.app.network

import kotlinx.serialization.Serializable

@Serializable
data class DexPair(
    val priceUsd: String? = null,
    val volume: DexVolume? = null
)
