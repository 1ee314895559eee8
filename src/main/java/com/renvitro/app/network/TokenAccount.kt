/*
 * Holds one decoded token account; a missing decimals key decodes as 0.
 */
package com.renvitro.app.network

import kotlinx.serialization.Serializable

@Serializable
data class TokenAccount(
    val address: String,
    val mint: String,
    val amount: Long,
    val decimals: Int = 0
)
