/*
 * Serializable account identifier with a native balance change that defaults to zero.
 */
package com.renvitro.app.network

import kotlinx.serialization.Serializable

@Serializable
data class HeliusAccountData(
    val account: String,
    val nativeBalanceChange: Long = 0
)
