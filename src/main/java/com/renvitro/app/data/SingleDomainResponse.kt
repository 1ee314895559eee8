/*
 * Holds a serialized domain record and converts it into a SeekerDomain, passing owner and rank
 * through and turning the seconds-based creation time into a UTC timestamp string.
 */
package com.renvitro.app.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.Serializable

/**
 * Only owner and createdAt lack defaults, so decoding needs just those two present.
 */
@Serializable
data class SingleDomainResponse(
    val owner: String,
    val createdAt: Long,
    val expiresAt: Long = 0L,
    val nonTransferable: Boolean = true,
    val rank: String? = null,
    val domainNA: String? = null,
    val domainTLD: String? = null,
    val subDomainNA: String? = null,
    val subDomainTLD: String? = null,
) {
    /**
     * The name comes from the caller, not this record; createdAt 0 yields
     * "1970-01-01T00:00:00.000Z".
     */
    fun toSeekerDomain(domainName: String): SeekerDomain {
        // Formatted in UTC, which the trailing 'Z' states
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        // Without this, the formatter uses the device time zone yet still appends 'Z'.
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        // createdAt is in seconds; Date expects milliseconds
        return SeekerDomain(
            domainName,
            owner,
            formatter.format(Date(createdAt * 1000)),
            rank,
            null,
        )
    }
}
