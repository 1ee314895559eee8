/*
 * Serializable wrapper around a single ticker string for kotlinx.serialization encoding.
 */
package com.renvitro.app.data

import kotlinx.serialization.Serializable

@Serializable
data class PriceRequest(val ticker: String)
