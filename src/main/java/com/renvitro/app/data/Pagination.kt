package com.renvitro.app.data

import kotlinx.serialization.Serializable

/**
 * Serializable page metadata: total, current page, size, page count.
 */
@Serializable
data class Pagination(
    val total: Int,
    val page: Int,
    val pageSize: Int,
    val totalPages: Int
)
