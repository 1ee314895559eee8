/*
 * Wraps the token_accounts list; an absent key decodes as an empty list.
 */
package com.renvitro.app.network

import kotlinx.serialization.Serializable

@Serializable
data class TokenAccountsResult(
    val token_accounts: List<TokenAccount> = emptyList()
)
