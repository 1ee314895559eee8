/*
 * Fetches a set of domain pages concurrently, each writing its result into one shared concurrent
 * map.
 */
package com.renvitro.app.ui.screens

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// Fetch all pages in parallel
internal suspend fun CoroutineScope.fetchAllDomainPages(
    pageRange: List<Int>,
    pageSize: Int,
    allDomainsMap: ConcurrentHashMap<Int, List<List<String>>>
): List<Unit> {
    // One async per page; awaitAll suspends until all finish, and fails if any fetch fails.
    return pageRange.map { page ->
        async { fetchDomainPage(page, pageSize, allDomainsMap) }
    }.awaitAll()
}
