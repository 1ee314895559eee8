/*
 * Holds a serializable snapshot of ID counts, SOL and tracker prices, fund value and seekers
 * earned.
 */
package com.renvitro.app.data

import kotlinx.serialization.Serializable

/**
 * Because fundValueSol and tracker24hVolume default to 0.0, decoding still succeeds when the input
 * omits them.
 */
@Serializable
data class SeekerStats(
    val totalIds: Int,
    val todayIds: Int,
    val solPriceUsd: Double,
    val trackerPriceUsd: Double,
    val fundValueUsd: Double,
    val fundValueSol: Double = 0.0,
    val tracker24hVolume: Double = 0.0,
    val seekersEarned: Int,
)
