package com.renvitro.app.network

import kotlinx.serialization.Serializable

/**
 * One entry of a Helius address history: its signature and each account's balance change.
 */
@Serializable
data class HeliusTransaction(
    val signature: String,
    val accountData: List<HeliusAccountData>
)
