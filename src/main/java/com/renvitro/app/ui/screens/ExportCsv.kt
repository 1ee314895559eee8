/*
 * Implements the export screen: the user connects a Solana wallet through the Mobile Wallet
 * Adapter, the app reads that wallet's $TRACKER balance, and only with at least 100,000 tokens is
 * the full id list offered as a CSV download. Connection, balance check and download each run in a
 * coroutine from the screen's scope and report back through callbacks that set the screen's
 * remembered state, which decides whether the connect button, the denial card or the download
 * content is drawn. The download pages through the app API in batches, gathers rows by page
 * number, then writes one CSV into Downloads.
 */
package com.renvitro.app.ui.screens

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.renvitro.app.LocalActivityResultSender
import com.renvitro.app.network.DomainListRequest
import com.renvitro.app.network.HeliusService
import com.renvitro.app.network.NetworkModule
import com.renvitro.app.ui.SeekerViewModel
import com.renvitro.app.ui.theme.GridBackground
import com.renvitro.app.ui.theme.SeekerBackground
import com.renvitro.app.ui.theme.SeekerCard
import com.renvitro.app.ui.theme.SeekerCyan
import com.renvitro.app.ui.theme.SeekerGreen
import com.renvitro.app.ui.theme.SeekerGrid
import com.renvitro.app.ui.theme.SeekerRed
import com.renvitro.app.ui.theme.Typography
import com.solana.mobilewalletadapter.clientlib.ActivityResultSender
import com.solana.mobilewalletadapter.clientlib.ConnectionIdentity
import com.solana.mobilewalletadapter.clientlib.MobileWalletAdapter
import com.solana.mobilewalletadapter.clientlib.Solana
import com.solana.mobilewalletadapter.clientlib.TransactionResult
import java.io.File
import java.io.OutputStreamWriter
import java.text.NumberFormat
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Top-level: Full CSV Downloader Logic
internal suspend fun downloadAllDomainsCSV(
    context: Context,
    onProgress: (Float, String) -> Unit,
    onComplete: (DownloadInfo?) -> Unit
) {
    // All network and file work runs on the IO dispatcher, while every callback is switched back
    // to Main, so the caller can set Compose state from them directly.
    withContext(Dispatchers.IO) {
        // Rows are stored per page number in a concurrent map, since pages of one batch may finish
        // in any order and write at the same time; the map is sorted by key before the CSV is
        // built.
        val chunks = ConcurrentHashMap<Int, List<List<String>>>()
        // Rows requested per page; the page count used below comes from the server's pagination
        // for this size.
        val pageSize = 500

        try {
            withContext(Dispatchers.Main) {
                onProgress(0.01f, "Initializing Connection...")
            }

            // 1. Fetch Page 1 (Metadata)
            val firstPageResponse = NetworkModule.seekerApi.getAllDomains(DomainListRequest(page = 1, pageSize = pageSize))
            // Both totals come from page 1's pagination block; totalItems feeds only the progress
            // text, while totalPages bounds the fetch loop.
            val totalItems = firstPageResponse.pagination.total
            val totalPages = firstPageResponse.pagination.totalPages

            // Each domain becomes one row in the CSV's column order: rank (empty when null), the
            // subdomain with .skr appended, owner and creation time.
            val firstPageRows = firstPageResponse.data.map { domain ->
                listOf(domain.rank ?: "", "${domain.subdomain}.skr", domain.owner, domain.createdAt)
            }
            chunks[1] = firstPageRows

            // 2. Fetch Remaining Pages in Batches of 5 (with 1.2s delay)
            if (totalPages > 1) {
                // Pages 2 through totalPages are taken in groups of five, e.g. 12 pages give
                // batches 2–6, 7–11 and 12, with processedCount reaching 6, 11 and 12.
                val remainingPages = (2..totalPages).toList()
                val batchSize = 5
                // Starts at 1 because page 1 is already stored, so the count matches the pages
                // done.
                var processedCount = 1

                remainingPages.chunked(batchSize).forEach { batch ->
                    coroutineScope {
                        // coroutineScope returns only when every child coroutine started inside it
                        // has finished, so the progress update and the next batch wait for this
                        // one; a failure rethrown there reaches the outer catch.
                        fetchAllDomainPages(batch, pageSize, chunks)
                    }
                    processedCount += batch.size

                    withContext(Dispatchers.Main) {
                        reportPageProgress(onProgress, processedCount, totalPages, chunks, totalItems)
                    }

                    // Pause between batches
                    delay(1200)
                }
            }

            withContext(Dispatchers.Main) {
                onProgress(0.98f, "Building CSV...")
            }

            // Sorting by page key restores the server's page order no matter which request
            // finished first; flatten joins the pages into one row list.
            val finalAllData = chunks.toSortedMap().values.flatten()

            // 3. Build & Write CSV
            val csvString = StringBuilder().apply {
                // Header row; each data row below joins its four fields with commas and ends with
                // a newline.
                append("Rank,Domain,Owner,Created_At\n")
                finalAllData.forEach { row -> append(row.joinToString(",")).append("\n") }
            }.toString()

            // The millisecond timestamp makes the name differ between exports, so a new download
            // adds a file instead of reusing the old name.
            val fileName = "seeker_domains_${System.currentTimeMillis()}.csv"
            // Stays the label "Downloads" on Android 10 and later, where the file goes through
            // MediaStore and no absolute path is known; only the older path replaces it with the
            // real directory.
            var savedLocation = "Downloads"

            // Before Android 10 (Q) the file is written straight into the public Downloads
            // directory with java.io.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                File(downloadsDir, fileName).writeText(csvString)
                savedLocation = downloadsDir.absolutePath
            } else {
                // From Android 10 on, the file is registered in MediaStore.Downloads with a
                // display name, the text/csv type and Downloads as its relative path, and the text
                // is then streamed into the returned URI.
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "text/csv")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }
                val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
                // Both use blocks close the writer and the stream even when writing throws.
                uri?.let { context.contentResolver.openOutputStream(it)?.use { s -> OutputStreamWriter(s).use { w -> w.write(csvString) } } }
            }

            withContext(Dispatchers.Main) {
                // domainCount counts the data rows written, not the header.
                onComplete(DownloadInfo(fileName = fileName, domainCount = finalAllData.size, saveLocation = savedLocation))
            }
        } catch (e: Exception) {
            // Any failure, whether network, decoding or file, ends the export with
            // onComplete(null) on Main, which the screen shows as "Export failed".
            e.printStackTrace()
            withContext(Dispatchers.Main) { onComplete(null) }
        }
    }
}

/**
 * Runs one wallet connection through the adapter and reports each outcome through the given
 * setters. On success the address is stored first, then the balance lookup runs between
 * setChecking(true) and setChecking(false), so the screen shows its checking spinner meanwhile; a
 * failed lookup only sets an error. Failure and any other result type map to fixed messages, a
 * thrown exception to its message, and the finally block always clears the connecting flag.
 */
private suspend fun connectWallet(
    adapter: MobileWalletAdapter,
    sender: ActivityResultSender,
    onSuccess: (String) -> Unit,
    setChecking: (Boolean) -> Unit,
    updateBalance: (Long?) -> Unit,
    onError: (String) -> Unit,
    setConnecting: (Boolean) -> Unit
) {
    try {
        when (val result = adapter.connect(sender)) {
            is TransactionResult.Success -> {
                val address = result.authResult.publicKeyEncoded
                onSuccess(address)
                setChecking(true)
                try {
                    updateBalance(HeliusService.getTrackerBalance(address))
                } catch (e: Exception) { onError("Failed to check balance") } finally { setChecking(false) }
            }
            is TransactionResult.Failure -> onError("Connection failed")
            else -> onError("Cancelled")
        }
    } catch (e: Exception) { onError("Error: ${e.message}") } finally { setConnecting(false) }
}

// Top-level helper for fetching batches
private suspend fun CoroutineScope.fetchPages(batch: List<Int>, pageSize: Int, chunks: ConcurrentHashMap<Int, List<List<String>>>) {
    // Starts one async request per page of the batch, all at once in the receiver scope, and
    // awaitAll suspends until every one ends; a failing request logs and rethrows, so awaitAll
    // throws and the batch fails.
    batch.map { pageNum ->
        async {
            try {
                val response = NetworkModule.seekerApi.getAllDomains(DomainListRequest(page = pageNum, pageSize = pageSize))
                // Each child writes only its own page key, so concurrent writes never land on the
                // same entry.
                chunks[pageNum] = response.data.map { domain ->
                    listOf(domain.rank ?: "", "${domain.subdomain}.skr", domain.owner, domain.createdAt)
                }
            } catch (e: Exception) { e.printStackTrace(); throw e }
        }
    }.awaitAll()
}

/**
 * Maps fetched pages onto the 5%–95% span of the bar, e.g. 6 of 12 pages gives 0.05 + 0.5 × 0.9 =
 * 0.50, and reports the rows gathered so far, page 1 included.
 */
private fun reportPageProgress(onProgress: (Float, String) -> Unit, processed: Int, total: Int, chunks: ConcurrentHashMap<Int, List<List<String>>>, totalItems: Int) {
    val progressFraction = 0.05f + ((processed / total.toFloat()) * 0.9f)
    val currentItems = chunks.values.sumOf { it.size }
    onProgress(progressFraction, "Fetched Page $processed/$total ($currentItems items)...")
}

/**
 * Holds all export state in remembered variables and chooses what to draw from them: no address
 * gives the connect button; an address while checking gives a spinner; a balance under 100,000
 * gives the denial card; any other known balance gives the download content.
 */
@Composable
fun ExportScreen(viewModel: SeekerViewModel, navController: NavController) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Read from a CompositionLocal; the adapter needs this sender to launch the wallet app and
    // receive its result.
    val sender = LocalActivityResultSender.current

    var walletAddress by remember { mutableStateOf<String?>(null) }
    var trackerBalance by remember { mutableStateOf<Long?>(null) }
    var isConnecting by remember { mutableStateOf(false) }
    var isCheckingBalance by remember { mutableStateOf(false) }
    var isDownloading by remember { mutableStateOf(false) }
    var downloadProgress by remember { mutableStateOf(0f) }
    var downloadStatus by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var lastDownloadInfo by remember { mutableStateOf<DownloadInfo?>(null) }

    // Created once while the screen stays composed, so the connection identity and the Mainnet
    // setting persist across recompositions.
    val adapter = remember {
        MobileWalletAdapter(connectionIdentity = ConnectionIdentity(
            identityUri = Uri.parse("https://wallet-identity.example"),
            iconUri = Uri.parse("favicon.ico"),
            identityName = "Seeker Tracker"
        )).apply { blockchain = Solana.Mainnet }
    }

    Box(modifier = Modifier.fillMaxSize().background(SeekerBackground)) {
        GridBackground()
        Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Button(
                    onClick  = { navController.popBackStack() },
                    modifier = Modifier.padding(vertical = 16.dp),
                    colors   = ButtonDefaults.buttonColors(containerColor = SeekerGreen),
                    shape    = RoundedCornerShape(4.dp)
                ) {
                    Text(
                        text          = "< BACK",
                        fontWeight    = FontWeight.Bold,
                        color         = SeekerBackground
                    )
                }
            }

            Spacer(modifier = Modifier.height(30.dp))

            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("Export SKR List", style = Typography.titleLarge, fontSize = 32.sp, color = Color.White, fontWeight = FontWeight.Bold)
                Text(
                    "Download CSV data of all 101k+ .skr Id's",
                    color = Color.Gray,
                    style = Typography.bodyLarge,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 8.dp)
                )

                Spacer(modifier = Modifier.height(32.dp))
                error?.let { Text(it, color = SeekerRed, style = Typography.bodyMedium, modifier = Modifier.padding(bottom = 16.dp)) }

                if (walletAddress == null) {
                    // Setting isConnecting before launch disables the button immediately, and the
                    // old error is cleared; connectWallet resets the flag in its finally block.
                    Button(
                        onClick = {
                            isConnecting = true
                            error = null
                            coroutineScope.launch {
                                connectWallet(adapter, sender, { walletAddress = it }, { isCheckingBalance = it }, { trackerBalance = it }, { error = it }, { isConnecting = it })
                            }
                        },
                        enabled = !isConnecting,
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = SeekerCyan)
                    ) {
                        if (isConnecting) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = SeekerBackground, strokeWidth = 2.dp)
                            Spacer(modifier = Modifier.width(8.dp))
                            Text("Connecting...", color = SeekerBackground)
                        } else {
                            Text("Connect Wallet", color = SeekerBackground, fontWeight = FontWeight.Bold)
                        }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    Text("Requires 100,000+ ${'$'}TRACKER tokens", style = Typography.labelSmall, color = Color.Gray)
                } else {
                    // The else branch only runs with walletAddress set, so !! holds; the local
                    // copy gives the calls below a plain String.
                    val address = walletAddress!!
                    val balance = trackerBalance

                    if (isCheckingBalance) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            CircularProgressIndicator(color = SeekerCyan)
                            Spacer(modifier = Modifier.height(16.dp))
                            Text("Checking ${'$'}TRACKER balance...", color = Color.Gray)
                        }
                    } else if (balance != null && balance < 100000) {
                        // Retry clears both address and balance, returning the screen to the
                        // connect button for a new connection.
                        InsufficientBalanceCard(balance, address, context) {
                            walletAddress = null
                            trackerBalance = null
                        }
                    } else if (balance != null) {
                        SufficientBalanceContent(
                            walletAddress = address,
                            balance = balance,
                            isDownloading = isDownloading,
                            progress = downloadProgress,
                            downloadStatus = downloadStatus,
                            lastDownloadInfo = lastDownloadInfo
                        ) {
                            // Resets progress, the last result and the error before starting, so a
                            // repeat download begins from an empty bar and hides the earlier
                            // success box.
                            isDownloading = true
                            downloadProgress = 0f
                            lastDownloadInfo = null
                            error = null
                            coroutineScope.launch {
                                // Runs in the screen's remembered scope, so leaving the screen
                                // cancels the export; the function itself moves the work to IO.
                                downloadAllDomainsCSV(
                                    context = context,
                                    onProgress = { p, s ->
                                        downloadProgress = p
                                        downloadStatus = s
                                    },
                                    onComplete = { info ->
                                        isDownloading = false
                                        lastDownloadInfo = info
                                        if (info == null) error = "Export failed"
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}


/**
 * Shows the wallet and its balance, then either the running download's progress or, when idle, the
 * last result and the download button; all values come from the caller, which owns the state.
 */
@Composable
fun SufficientBalanceContent(
    walletAddress: String,
    balance: Long,
    isDownloading: Boolean,
    progress: Float,
    downloadStatus: String,
    lastDownloadInfo: DownloadInfo?,
    onDownloadClick: () -> Unit
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier
                .border(1.dp, SeekerGreen, RoundedCornerShape(4.dp))
                .background(SeekerCard)
                .padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Long addresses are shortened to their first and last six characters by
                // truncateWalletAddress.
                Text(text = truncateWalletAddress(walletAddress), style = Typography.bodyLarge, color = SeekerCyan)
                Text("${NumberFormat.getNumberInstance().format(balance)} ${'$'}TRACKER ✓", color = SeekerGreen, fontWeight = FontWeight.Bold, style = Typography.bodyMedium)
            }
        }
        Spacer(modifier = Modifier.height(32.dp))
        if (isDownloading) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator(color = SeekerCyan)
                Spacer(modifier = Modifier.height(16.dp))
                Text(text = downloadStatus, color = Color.White, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(12.dp))
                LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth(0.9f).height(8.dp), color = SeekerCyan, trackColor = SeekerGrid, strokeCap = StrokeCap.Round)
                // Truncates rather than rounds, so 0.987 shows as 98%.
                Text("${(progress * 100).toInt()}%", style = Typography.labelSmall, color = SeekerCyan, modifier = Modifier.padding(top = 4.dp))
            }
        } else {
            // Only after a finished export does the success box appear, and the button switches to
            // a green DOWNLOAD AGAIN.
            lastDownloadInfo?.let { info ->
                SuccessFeedbackBox(info)
                Spacer(modifier = Modifier.height(24.dp))
            }
            Button(
                onClick = onDownloadClick,
                modifier = Modifier.fillMaxWidth(0.8f).height(50.dp),
                colors = ButtonDefaults.buttonColors(containerColor = if (lastDownloadInfo != null) SeekerGreen else SeekerCyan),
                shape = RoundedCornerShape(4.dp)
            ) {
                Text(text = if (lastDownloadInfo != null) "DOWNLOAD AGAIN" else "DOWNLOAD CSV", color = SeekerBackground, fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.height(16.dp))
            Text("This process fetches 100k+ ID from the API.\nCSV is saved to your Downloads folder.", style = Typography.labelSmall, color = Color.Gray, textAlign = TextAlign.Center)
        }
    }
}

/**
 * Summarises a finished export: the row count with locale grouping, the file name and the folder
 * label from DownloadInfo.
 */
@Composable
fun SuccessFeedbackBox(info: DownloadInfo) {
    Box(
        modifier = Modifier
            .fillMaxWidth(0.9f)
            .border(1.dp, SeekerGreen, RoundedCornerShape(8.dp))
            .background(SeekerGreen.copy(alpha = 0.05f))
            .padding(16.dp)
    ) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(8.dp).background(SeekerGreen, RoundedCornerShape(4.dp)))
                Spacer(modifier = Modifier.width(8.dp))
                Text("Export Successful!", color = SeekerGreen, fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.height(12.dp))
            Text("Domains: ${NumberFormat.getNumberInstance().format(info.domainCount)}", color = Color.White, style = Typography.bodyMedium)
            Text("File: ${info.fileName}", color = Color.White, style = Typography.bodySmall)
            Text("Folder: ${info.saveLocation}", color = SeekerCyan, style = Typography.labelSmall)
        }
    }
}

/**
 * Tells the user the balance is below the 100,000 threshold and offers two actions: RETRY through
 * the caller's callback, and BUY, which opens a fixed web link in whatever app handles
 * ACTION_VIEW.
 */
@Composable
fun InsufficientBalanceCard(balance: Long, walletAddress: String, context: Context, onRetry: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth(0.9f)
            .border(1.dp, SeekerRed, RoundedCornerShape(8.dp))
            .background(SeekerCard)
            .padding(24.dp)
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Access Denied", style = Typography.titleLarge, color = SeekerRed, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(16.dp))
            Text("You need at least 100,000 ${'$'}TRACKER\ntokens to export the SKR list.", color = Color.White, textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.height(16.dp))
            Text("Current: ${NumberFormat.getNumberInstance().format(balance)} ${'$'}TRACKER", color = Color.Gray)
            Spacer(modifier = Modifier.height(24.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = SeekerGrid), shape = RoundedCornerShape(4.dp)) { Text("RETRY") }
                Button(onClick = { val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://jup.ag/?sell=So11111111111111111111111111111111111111112&buy=ehipS3kn9GUSnEMgtB9RxCNBVfH5gTNRVxNtqFTBAGS")); context.startActivity(intent) }, colors = ButtonDefaults.buttonColors(containerColor = SeekerCyan), shape = RoundedCornerShape(4.dp)) { Text("BUY ${'$'}TRACKER") }
            }
        }
    }
}

/**
 * Keeps addresses of up to 12 characters as they are; longer ones become the first six, three dots
 * and the last six, so a 44-character address shrinks to 15 characters.
 */
internal fun truncateWalletAddress(address: String): String {
    return if (address.length > 12) "${address.take(6)}...${address.takeLast(6)}" else address
}
