/*
 * Serializable holder for a USD price and its timestamp, decoded through kotlinx.serialization.
 */
package com.renvitro.app.data

import kotlinx.serialization.Serializable

@Serializable
data class PriceDataResponse(
    val usdPrice: Double,
    val timestamp: Long
)
