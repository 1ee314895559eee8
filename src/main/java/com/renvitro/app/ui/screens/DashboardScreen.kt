/*
 * Renders the main tracker screen from the view model's state flows: a header with refresh and
 * export, a stats panel, sort buttons, a search row and a two-column grid of ids. Each flow is
 * collected as Compose state, so an emission recomposes the parts that read it. Query text and the
 * name-or-rank toggle live only here; SEARCH hands them to the view model, whose results come back
 * through the domains flow.
 */
package com.renvitro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renvitro.app.data.SeekerDomain
import com.renvitro.app.data.SeekerStats
import com.renvitro.app.ui.SeekerSortOrder
import com.renvitro.app.ui.SeekerViewModel
import com.renvitro.app.ui.theme.GridBackground
import com.renvitro.app.ui.theme.SeekerBackground
import com.renvitro.app.ui.theme.SeekerCard
import com.renvitro.app.ui.theme.SeekerCyan
import com.renvitro.app.ui.theme.SeekerGreen
import com.renvitro.app.ui.theme.SeekerGrid
import com.renvitro.app.ui.theme.Typography
import java.text.NumberFormat

/**
 * The tracker: stats, sort orders, search by name or rank, and the grid of ids.
 */
@Composable
fun DashboardScreen(viewModel: SeekerViewModel, navController: NavController) {
    val stats by viewModel.stats.collectAsState()
    val domains by viewModel.seekerDomains.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val isSearching by viewModel.isSearching.collectAsState()
    val sortOrder by viewModel.sortOrder.collectAsState()
    val isDataReady by viewModel.isDataReady.collectAsState()
    val isFundLoading by viewModel.isFundLoading.collectAsState()
    // Kept with remember, not in the view model, so the typed text and the search mode reset
    // whenever this screen leaves composition.
    var query by remember { mutableStateOf("") }
    var searchByRank by remember { mutableStateOf(false) }

    Box(modifier = Modifier.fillMaxSize().background(SeekerBackground)) {
        GridBackground()
        Column(modifier = Modifier.fillMaxSize().padding(12.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Seeker Tracker", style = Typography.titleMedium, color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // Disabled while a refresh runs, so repeated taps can't start overlapping
                // refreshes; the label turns into a small spinner in that time.
                TextButton(onClick = { viewModel.refreshData() }, enabled = !isRefreshing) {
                    if (isRefreshing) CircularProgressIndicator(modifier = Modifier.size(16.dp), color = SeekerCyan, strokeWidth = 2.dp)
                    else Text("REFRESH", color = SeekerCyan)
                }
                TextButton(onClick = { navController.navigate("export") }) { Text("EXPORT", color = SeekerGreen) }
            }

            // Until the view model reports its data ready, only the header and a spinner are
            // shown.
            if (!isDataReady) {
                Column(modifier = Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = SeekerCyan)
                    Text("Loading tracker data...", color = Color.Gray, modifier = Modifier.padding(top = 12.dp))
                }
                // Returns from the Column's content lambda, so the stats, sort, search and grid
                // below are not composed at all while loading.
                return@Column
            }

            // With stats present the panel is drawn and its fund cell navigates to "fund"; a null
            // value falls through the elvis to the placeholder text.
            stats?.let { StatsPanel(it, isFundLoading) { navController.navigate("fund") } }
                ?: Text("Stats unavailable", color = Color.Gray, style = Typography.bodySmall)

            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // One equally weighted button per SeekerSortOrder entry, labelled with its enum
                // name; the selected one is filled cyan with dark text.
                SeekerSortOrder.entries.forEach { order ->
                    val selected = order == sortOrder
                    Button(
                        onClick = { viewModel.setSortOrder(order) },
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(horizontal = 2.dp),
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = if (selected) SeekerCyan else SeekerGrid)
                    ) {
                        Text(order.name, style = Typography.labelSmall, color = if (selected) SeekerBackground else Color.White)
                    }
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = { Text(if (searchByRank) "Rank" else "Name or name.skr") },
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
                // Dispatches the raw query to searchByRank or searchByDomain by the toggle; the
                // text isn't trimmed or checked here, so an empty query reaches the view model as
                // is.
                Button(
                    onClick = { if (searchByRank) viewModel.searchByRank(query) else viewModel.searchByDomain(query) },
                    modifier = Modifier.padding(start = 8.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = SeekerCyan)
                ) { Text("SEARCH", color = SeekerBackground) }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = { searchByRank = !searchByRank }) {
                    Text(if (searchByRank) "Search by: Rank" else "Search by: Name", color = SeekerCyan)
                }
                // Clears both the local text and the view model's search, so the field and the
                // grid reset together.
                TextButton(onClick = { query = ""; viewModel.clearSearch() }) { Text("CLEAR", color = Color.Gray) }
                if (isSearching) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = SeekerCyan, strokeWidth = 2.dp)
                    Text("Searching...", color = Color.Gray, modifier = Modifier.padding(start = 8.dp))
                }
            }

            // Hidden while a search is running, so an empty list mid-search reads as pending
            // rather than as no results.
            if (domains.isEmpty() && !isSearching) Text("No ids found", color = Color.Gray, modifier = Modifier.padding(8.dp))
            val itemContent = DashboardItemContent(domains, navController)
            LazyVerticalGrid(columns = GridCells.Fixed(2), modifier = Modifier.fillMaxSize()) {
                // Item count is the list size; the key lambda maps each item to its subdomain, and
                // the span lambda puts every item in one of the two fixed columns.
                items(
                    count = domains.size,
                    key = DashboardItemKey({ (it as SeekerDomain).subdomain }, domains),
                    span = DashboardItemSpan({ _, _ -> GridItemSpan(1) }, domains),
                    contentType = DashboardItemContentType(DashboardNullItemKey, domains),
                    itemContent = { index -> itemContent(this, index) }
                )
            }
        }
    }
}

/**
 * Lays the stats out in three rows of cells; each cell's weight sets its share of the row, so the
 * fund cell (weight 2) is twice as wide as Est. Burn (weight 1).
 */
@Composable
private fun StatsPanel(stats: SeekerStats, isFundLoading: Boolean, onOpenFund: () -> Unit) {
    // Uses the device's default locale, so grouping differs by region; under a US locale 101234
    // prints as 101,234.
    val count = NumberFormat.getNumberInstance()
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            StatCell("Total Minted", count.format(stats.totalIds), Modifier.weight(1f))
            StatCell("Today", count.format(stats.todayIds), Modifier.weight(1f))
            // In "$%.2f" the dollar sign is literal because % can't start a Kotlin template; a
            // price of 142.5 prints as $142.50.
            StatCell("SOL", "$%.2f".format(stats.solPriceUsd), Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Here the backslash is needed, as Kotlin would otherwise read $TRACKER as a template;
            // six decimals keep tiny prices visible, e.g. 0.0000123 gives $0.000012.
            StatCell("\$TRACKER", "$%.6f".format(stats.trackerPriceUsd), Modifier.weight(1f))
            // The comma flag groups thousands and .0f rounds to whole units, so 1234567.8 shows as
            // $1,234,568.
            StatCell("24h Volume", "$%,.0f".format(stats.tracker24hVolume), Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // While the fund loads the cell shows "Loading..."; otherwise SOL with two decimals
            // and rounded USD, e.g. 12.5 and 2100.4 give "12.50 SOL ($2,100)".
            val fund = if (isFundLoading) "Loading..." else "%,.2f SOL ($%,.0f)".format(stats.fundValueSol, stats.fundValueUsd)
            // Clickable is applied before the cell's own border and padding, so a tap anywhere in
            // the cell, padding included, opens the fund screen.
            StatCell("Seeker Fund", fund, Modifier.weight(2f).clickable(onClick = onOpenFund))
            StatCell("Est. Burn", count.format(stats.seekersEarned), Modifier.weight(1f))
        }
    }
}

@Composable
private fun StatCell(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .border(1.dp, SeekerGrid, RoundedCornerShape(4.dp))
            .background(SeekerCard)
            .padding(6.dp)
    ) {
        Text(label, color = Color.Gray, style = Typography.labelSmall)
        Text(value, color = SeekerCyan, fontWeight = FontWeight.Bold, style = Typography.bodySmall)
    }
}
