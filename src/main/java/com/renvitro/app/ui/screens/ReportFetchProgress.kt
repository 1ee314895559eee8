/*
 * Turns page completion into a progress fraction and a label counting the domains fetched so far.
 */
package com.renvitro.app.ui.screens

import java.util.concurrent.ConcurrentHashMap

// Progress update
private fun reportFetchProgress(
    onProgress: (Float, String) -> Unit,
    completedPages: Int,
    totalPages: Int,
    allDomainsMap: ConcurrentHashMap<Int, List<List<String>>>,
    totalDomains: Int
) {
    // Fetching is capped at 95% so later steps can go higher; for example, 3 of 6 pages gives
    // 0.475.
    val progress = (completedPages.toFloat() / totalPages) * 0.95f
    onProgress(progress, "Fetched ${allDomainsMap.values.sumOf { it.size }}/$totalDomains")
}
