/*
 * Holds one token's price quoted against another token; kotlinx.serialization can encode and
 * decode it.
 */
package com.renvitro.app.network

import kotlinx.serialization.Serializable

@Serializable
data class TokenPrice(val id: String, val mintSymbol: String, val vsToken: String, val vsTokenSymbol: String, val price: Double)
