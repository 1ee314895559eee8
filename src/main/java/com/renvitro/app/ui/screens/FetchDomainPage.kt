/*
 * Fetches one page of the domain list from seekerApi, turns each entry into a four-string row and
 * stores the rows in the shared ConcurrentHashMap under the page number. Callers can then rebuild
 * page order from the keys. A failed request is retried up to five times in total.
 */
package com.renvitro.app.ui.screens

import com.renvitro.app.network.DomainListRequest
import com.renvitro.app.network.NetworkModule
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay

/**
 * Fetch a single page of domains with retry logic
 */
internal suspend fun fetchDomainPage(
    pageNum: Int,
    pageSize: Int,
    allDomainsMap: ConcurrentHashMap<Int, List<List<String>>>
) {
    var attempts = 0
    var success = false
    
    while (!success && attempts < 5) {
        try {
            val response = NetworkModule.seekerApi.getAllDomains(
                DomainListRequest(page = pageNum, pageSize = pageSize)
            )
            val pageData = response.data.map { domain ->
                // Row format: [rank, domain, owner, created_at]
                val rank = domain.rank ?: ""
                val domainName = "${domain.subdomain}.skr"
                val owner = domain.owner
                val createdAt = domain.createdAt
                
                listOf(rank, domainName, owner, createdAt)
            }
            allDomainsMap[pageNum] = pageData
            success = true
        } catch (e: Exception) {
            attempts++
            if (attempts >= 5) throw e
            // The wait grows linearly: 2 s after the first failure, then 4, 6 and 8 s, and the
            // fifth failure rethrows without waiting.
            delay(2000L * attempts)
        }
    }
}
