/*
 * Serializable wrapper for one page of domains plus a status message.
 */
package com.renvitro.app.data

import kotlinx.serialization.Serializable

@Serializable
data class DomainsResponse(
    val success: Boolean,
    val message: String,
    val pagination: Pagination,
    val data: List<SeekerDomain>
)
