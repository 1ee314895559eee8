/*
 * Serializable holder for optional page, page size, order and sort values.
 */
package com.renvitro.app.network

import kotlinx.serialization.Serializable

@Serializable
data class DomainListRequest(
    val page: Int? = null,
    val pageSize: Int? = null,
    val order: String? = null,
    val sortBy: String? = null
)
