/*
 * Keeps the state for a screen that lists domains: stats, the shown domain list, the sort order
 * and loading flags, each exposed as a read-only StateFlow. On creation it loads three pre-sorted
 * lists from bundled JSON assets. It then fetches prices, the newest 500 domains and the total
 * count over the network, publishes stats, and fills in fund values later from a second coroutine.
 * The shown list is one of four cached lists chosen by the sort order, or a search result that
 * replaces it. Sort changes are ignored while a search runs, and clearSearch restores the sorted
 * list.
 */
package com.renvitro.app.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvitro.app.data.PriceRequest
import com.renvitro.app.data.SeekerDomain
import com.renvitro.app.data.SeekerStats
import com.renvitro.app.network.DomainListRequest
import com.renvitro.app.network.NetworkModule
import com.renvitro.app.network.StatsScraperService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class SeekerViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Stays null until a refresh succeeds, and stays null if the first refresh uses up all its
     * attempts.
     */
    private val _stats = MutableStateFlow<SeekerStats?>(null)
    val stats: StateFlow<SeekerStats?> = _stats.asStateFlow()

    private val _seekerDomains = MutableStateFlow<List<SeekerDomain>>(emptyList())
    val seekerDomains: StateFlow<List<SeekerDomain>> = _seekerDomains.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _isSearching = MutableStateFlow(false)
    val isSearching: StateFlow<Boolean> = _isSearching.asStateFlow()

    private val _sortOrder = MutableStateFlow(SeekerSortOrder.NEWEST)
    val sortOrder: StateFlow<SeekerSortOrder> = _sortOrder.asStateFlow()

    /**
     * Set true once the first load ends, whether or not the network fetch succeeded.
     */
    private val _isDataReady = MutableStateFlow(false)
    val isDataReady: StateFlow<Boolean> = _isDataReady.asStateFlow()

    private val _isFundLoading = MutableStateFlow(false)
    val isFundLoading: StateFlow<Boolean> = _isFundLoading.asStateFlow()

    /**
     * ignoreUnknownKeys lets asset and response JSON carry fields that SeekerDomain does not
     * declare.
     */
    private val json = Json { ignoreUnknownKeys = true }

    // Data lists
    private var oldestDomains: List<SeekerDomain> = emptyList()
    /**
     * The oldest, name and length lists come from assets once and stay empty if their asset fails
     * to parse; newestDomains is replaced on each successful refresh.
     */
    private var nameSortedDomains: List<SeekerDomain> = emptyList()
    private var lengthSortedDomains: List<SeekerDomain> = emptyList()
    private var newestDomains: List<SeekerDomain> = emptyList()

    // The search in flight, which clearSearch cancels so that its late result can't replace the list
    private var searchJob: Job? = null

    init {
        loadAllInitialData()
    }

    /**
     * Assets load before the network refresh so that the sorting applied inside the refresh can
     * already serve OLDEST, NAME and LENGTH.
     */
    private fun loadAllInitialData() {
        viewModelScope.launch {
            _isRefreshing.value = true
            _isDataReady.value = false
            loadStaticData()
            refreshDataInternal()
            _isDataReady.value = true
            _isRefreshing.value = false
        }
    }

    /**
     * Runs on the IO dispatcher because asset reads block.
     */
    private suspend fun loadStaticData() = withContext(Dispatchers.IO) {
        // Reads an asset as UTF-8 text, dropping a leading byte order mark
        fun readJsonNoBom(app: Application, fileName: String): String {
            val text = app.assets.open(fileName).bufferedReader().use { it.readText() }
            return if (text.startsWith("\uFEFF")) text.substring(1) else text
        }

        // Each asset has its own try, so one bad file leaves the other two lists loaded; the outer
        // catch covers failures outside those blocks.
        try {
            val context = getApplication<Application>()
            
            // 1. Load Oldest 500 from Assets
            try {
                val jsonString = readJsonNoBom(context, "oldest_500.json")
                oldestDomains = json.decodeFromString(ListSerializer(SeekerDomain.serializer()), jsonString)
                Log.d("SeekerViewModel", "Loaded ${oldestDomains.size} oldest domains.")
            } catch (e: Exception) {
                Log.e("SeekerViewModel", "Error parsing oldest_500.json: ${e.message}")
            }

            // 2. Load Name Sorted from Assets
            try {
                val nameJsonString = readJsonNoBom(context, "name_sorted_500.json")
                nameSortedDomains = json.decodeFromString(ListSerializer(SeekerDomain.serializer()), nameJsonString)
                Log.d("SeekerViewModel", "Loaded ${nameSortedDomains.size} name domains.")
            } catch (e: Exception) {
                Log.e("SeekerViewModel", "Error parsing name_sorted_500.json: ${e.message}")
            }

            // 3. Load Length Sorted from Assets
            try {
                val lenJsonString = readJsonNoBom(context, "length_sorted_500.json")
                lengthSortedDomains = json.decodeFromString(ListSerializer(SeekerDomain.serializer()), lenJsonString)
                Log.d("SeekerViewModel", "Loaded ${lengthSortedDomains.size} length domains.")
            } catch (e: Exception) {
                Log.e("SeekerViewModel", "Error parsing length_sorted_500.json: ${e.message}")
            }
        } catch (e: Exception) {
            Log.e("SeekerViewModel", "Critical error in loadStaticData: ${e.message}")
        }
    }

    fun refreshData() {
        viewModelScope.launch {
            _isRefreshing.value = true
            refreshDataInternal()
            _isRefreshing.value = false
        }
    }

    /**
     * Tries up to three times: a thrown exception waits 1 s and a failed rank check waits 2 s. The
     * first pass that gets through publishes stats and the list, then returns.
     */
    private suspend fun refreshDataInternal() {
        var attempts = 0
        val maxAttempts = 3
        
        while (attempts < maxAttempts) {
            try {
                // Fetch prices
                val solPriceData = NetworkModule.seekerApi.getPriceData(PriceRequest("SOL"))
                
                // These defaults of 0.0 let stats still publish when the tracker call fails. That
                // call has its own catch, so its failure does not use up a retry.
                var skrPriceUsd = 0.0
                var skrVol24h = 0.0
                try {
                    val dexResponse = NetworkModule.seekerApi.getTrackerStats()
                    // Only the first pair is read; a missing pair or an unparsable price gives
                    // 0.0.
                    val pair = dexResponse.pairs?.firstOrNull()
                    skrPriceUsd = pair?.priceUsd?.toDoubleOrNull() ?: 0.0
                    skrVol24h = pair?.volume?.h24 ?: 0.0
                } catch (e: Exception) {
                    Log.e("SeekerViewModel", "DexScreener fetch failed: ${e.message}")
                }

                // Fetch current newest with SORT VERIFICATION
                val allDomainsResponse = NetworkModule.seekerApi.getAllDomains(
                    DomainListRequest(page = 1, pageSize = 500, order = "desc")
                )
                
                val domains = allDomainsResponse.data
                // VERIFICATION: Ensure the highest rank in the response is at least total_minted - 1000
                val sorted = domains.sortedByDescending { it.rank?.toIntOrNull() ?: 0 }
                val totalMinted = allDomainsResponse.pagination.total
                val maxRankInResponse = sorted.firstOrNull()?.rank?.toIntOrNull() ?: 0

                // Example: a total of 5000 with a top rank of 3900 is below 4000, so it retries;
                // with a total of 1000 or less the check never runs.
                if (totalMinted > 1000 && maxRankInResponse < (totalMinted - 1000)) {
                    Log.w("SeekerViewModel", "Verification failed: Top rank $maxRankInResponse is too low for total $totalMinted (Attempt ${attempts + 1}). Retrying...")
                    // After the third failed check, attempts equals maxAttempts, so control falls
                    // through and the unverified list is accepted.
                    attempts++
                    if (attempts < maxAttempts) {
                        delay(2000)
                        continue // Try again
                    }
                }
                
                newestDomains = sorted
                Log.d("SeekerViewModel", "Fetched Verified Newest: ${newestDomains.size} domains. Top rank: $maxRankInResponse")

                // Counts only among the fetched page of newest domains, not the whole set.
                val activationsToday = countTodayActivations(newestDomains) 
                val burnedTokens = 0.0 

                // 1. Core stats (Immediate)
                val currentStats = SeekerStats(
                    totalIds = totalMinted,
                    todayIds = activationsToday,
                    solPriceUsd = solPriceData.usdPrice,
                    trackerPriceUsd = skrPriceUsd,
                    fundValueUsd = 0.0, // Start at 0, will update async
                    fundValueSol = 0.0,
                    tracker24hVolume = skrVol24h,
                    seekersEarned = burnedTokens.toInt()
                )
                
                _stats.value = currentStats
                // Republishes the new newest list if NEWEST is selected; it does nothing while a
                // search is running.
                applySorting()

                // 2. Fetch scraped Seeker Fund Value (Async, non-blocking)
                viewModelScope.launch {
                    _isFundLoading.value = true
                    try {
                        val scrapedStats = StatsScraperService.fetchStatsFromWebsite()
                        // A null result or a fund value of 0 or less leaves both fund fields at
                        // 0.0.
                        if (scrapedStats != null && scrapedStats.fundValueSol > 0) {
                            val usd = scrapedStats.fundValueSol * solPriceData.usdPrice
                            // Example: 1200 SOL at 150 USD gives 180000 USD, and 180000 / 600
                            // gives 300.
                            val estimatedBurn = (usd / 600).toInt() // Approx burn calculation based on price
                            
                            // Copies whatever stats are current when the scrape ends, so it does
                            // nothing if stats are still null.
                            _stats.value = _stats.value?.copy(
                                fundValueUsd = usd,
                                fundValueSol = scrapedStats.fundValueSol,
                                seekersEarned = estimatedBurn
                            )
                        }
                    } catch (e: Exception) {
                        Log.e("SeekerViewModel", "Seeker Fund fetch failed: ${e.message}")
                    } finally {
                        _isFundLoading.value = false
                    }
                }
                return // Success
            } catch (e: Exception) {
                // After the third failed attempt the loop ends with no rethrow, leaving the
                // earlier stats and list in place.
                Log.e("SeekerViewModel", "Error refreshing data (attempt ${attempts + 1}): ${e.message}")
                attempts++
                if (attempts < maxAttempts) delay(1000)
            }
        }
    }

    fun setSortOrder(order: SeekerSortOrder) {
        // The sort order is not even stored during a search, so the choice is lost rather than
        // applied later.
        if (_isSearching.value) return
        _sortOrder.value = order
        applySorting()
    }

    private fun applySorting() {
        // A finished search result stays shown until clearSearch or setSortOrder calls this again.
        if (_isSearching.value) return
        
        val order = _sortOrder.value
        val listToUse = when (order) {
            SeekerSortOrder.NEWEST -> newestDomains
            SeekerSortOrder.OLDEST -> oldestDomains
            SeekerSortOrder.NAME -> nameSortedDomains
            SeekerSortOrder.LENGTH -> lengthSortedDomains
        }
        
        Log.d("SeekerViewModel", "Applying Sort: $order. Result size: ${listToUse.size}")
        _seekerDomains.value = listToUse
    }

    private fun countTodayActivations(domains: List<SeekerDomain>): Int {
        // A new formatter is made on each call. Its UTC zone means "today" follows the UTC date,
        // not the device's local date.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val todayStr = dateFormat.format(Date())
        
        return domains.count { domain ->
            try {
                // take(10) returns shorter strings whole, so a short or empty createdAt fails to
                // match instead of throwing.
                domain.createdAt.take(10) == todayStr
            } catch (e: Exception) { false }
        }
    }

    fun searchByDomain(query: String) {
        if (query.isBlank()) {
            clearSearch()
            return
        }
        // The job is kept so clearSearch can cancel it before a late reply overwrites the restored
        // list.
        searchJob = viewModelScope.launch {
            _isSearching.value = true
            try {
                // Example: "abc.skr" becomes "abc"; a query without the suffix is sent unchanged.
                val searchName = if (query.endsWith(".skr")) query.dropLast(4) else query
                val results = NetworkModule.seekerApi.searchDomain(mapOf("domain" to searchName))
                // A found domain is shown as a one-item list; a null reply shows an empty list.
                if (results != null) {
                    _seekerDomains.value = listOf(results.toSeekerDomain(searchName))
                } else {
                    _seekerDomains.value = emptyList()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("SeekerViewModel", "Search failed: ${e.message}")
                _seekerDomains.value = emptyList()
            } finally {
                _isSearching.value = false
            }
        }
    }

    fun searchByRank(rankStr: String) {
        if (rankStr.isBlank()) {
            clearSearch()
            return
        }
        searchJob = viewModelScope.launch {
            _isSearching.value = true
            try {
                // A non-numeric or non-positive rank ends the search and leaves the current list
                // unchanged; finally still clears the searching flag.
                val rank = rankStr.toIntOrNull() ?: return@launch
                if (rank <= 0) return@launch
                
                // Fast path: local cache
                val localMatch = newestDomains.find { it.rank?.toIntOrNull() == rank } 
                    ?: oldestDomains.find { it.rank?.toIntOrNull() == rank }
                    ?: nameSortedDomains.find { it.rank?.toIntOrNull() == rank }
                    ?: lengthSortedDomains.find { it.rank?.toIntOrNull() == rank }

                // The cached lists are checked in a fixed order (newest, oldest, name, length),
                // and the first match is shown without a network call.
                if (localMatch != null) {
                    _seekerDomains.value = listOf(localMatch)
                    return@launch
                }

                // Network path: API Search with Retry
                var attempts = 0
                while (attempts < 3) {
                    try {
                        // With one item per page sorted by ascending rank, page N should hold rank
                        // N; for example, rank 42 asks for page 42.
                        val apiResponse = NetworkModule.seekerApi.getAllDomains(
                            DomainListRequest(page = rank, pageSize = 1, order = "asc", sortBy = "rank")
                        )
                        
                        val match = apiResponse.data.firstOrNull()
                        // The returned rank must equal the requested one, or the attempt counts as
                        // a mismatch and is retried after 1 s.
                        if (match != null && match.rank?.toIntOrNull() == rank) {
                            _seekerDomains.value = listOf(match)
                            return@launch
                        }
                        
                        Log.w("SeekerViewModel", "Rank search mismatch: Requested $rank, Got ${match?.rank?.toIntOrNull()} (Attempt ${attempts + 1})")
                        attempts++
                        if (attempts < 3) delay(1000)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Log.e("SeekerViewModel", "Rank search attempt failed: ${e.message}")
                        attempts++
                        if (attempts < 3) delay(1000)
                    }
                }
                // If all attempts fail or return mismatch
                _seekerDomains.value = emptyList()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("SeekerViewModel", "Rank search failed: ${e.message}")
                _seekerDomains.value = emptyList()
            } finally {
                _isSearching.value = false
            }
        }
    }

    /**
     * The searching flag is cleared before applySorting, because applySorting returns early while
     * a search is in progress.
     */
    fun clearSearch() {
        searchJob?.cancel()
        _isSearching.value = false
        applySorting()
    }
    
    /**
     * Forwards to searchByDomain, so a blank query also clears the search.
     */
    fun search(query: String) { searchByDomain(query) }
}
