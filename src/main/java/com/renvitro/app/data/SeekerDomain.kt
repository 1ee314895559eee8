/*
 * Serializable record where SerialName maps snake_case keys, and a missing rank or hash decodes as
 * null.
 */
package com.renvitro.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SeekerDomain(
    val subdomain: String,
    val owner: String,
    @SerialName("created_at") val createdAt: String,
    val rank: String? = null,
    @SerialName("subdomain_tx") val txHash: String? = null
) {
    /**
     * Getter-only, so it is rebuilt on each access and never serialized.
     */
    val id: String get() = "$subdomain.skr"
}
