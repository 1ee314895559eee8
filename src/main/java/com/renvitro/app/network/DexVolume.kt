/*
 * Carries a pair's h24 volume as a nullable Double, null when omitted.
 */
package com.renvitro.app.network

import kotlinx.serialization.Serializable

@Serializable
data class DexVolume(
    val h24: Double? = null
)
