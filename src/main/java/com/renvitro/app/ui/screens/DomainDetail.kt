/*
 * Shows one id's details and the share image loaded from the API, and lets the user copy that
 * image after confirming in a dialog. The id is looked up by subdomain in the view model's current
 * list; when absent, a search by name is started once, and the screen recomposes when the list
 * flow emits. Copy state lives in two remembered flags: one shows the dialog, the other disables
 * the button while the copy runs on the IO dispatcher.
 */
package com.renvitro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.SubcomposeAsyncImage
import com.renvitro.app.network.NetworkModule
import com.renvitro.app.ui.SeekerViewModel
import com.renvitro.app.ui.theme.GridBackground
import com.renvitro.app.ui.theme.SeekerBackground
import com.renvitro.app.ui.theme.SeekerCyan
import com.renvitro.app.ui.theme.Typography
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One id's facts and share image, taken from the view model's list; an id that the list lacks is
 * looked up by name.
 */
@Composable
fun DomainDetailScreen(viewModel: SeekerViewModel, navController: NavController, subdomain: String) {
    val domains by viewModel.seekerDomains.collectAsState()
    // Looked up again on every recomposition, so the details appear as soon as a search result
    // lands in the list.
    val domain = domains.find { it.subdomain == subdomain }
    // Keyed on subdomain, so the search runs once per id rather than on every recomposition; the
    // null check uses the value from the composition that launched the effect.
    LaunchedEffect(subdomain) { if (domain == null) viewModel.searchByDomain(subdomain) }

    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    var isCopyingImage by remember { mutableStateOf(false) }
    var showCopyDialog by remember { mutableStateOf(false) }
    // Built from the API base and the subdomain, e.g. subdomain abc gives BASE_URL followed by
    // share/abc.png; the shown image and the copy both use this URL.
    val shareImageUrl = "${NetworkModule.BASE_URL}share/$subdomain.png"

    Box(modifier = Modifier.fillMaxSize().background(SeekerBackground)) {
        GridBackground()
        Column(modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())) {
            IconButton(onClick = { navController.popBackStack() }, content = DomainDetailScreenLambdas.backArrowIcon)
            Text("$subdomain.skr", style = Typography.titleLarge, color = Color.White, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(12.dp))
            // Until the id is found a spinner stands in for the facts; the title and share image
            // don't wait, as they need only the subdomain.
            if (domain == null) {
                CircularProgressIndicator(color = SeekerCyan)
            } else {
                // A missing rank shows as "?", and the Tx row is left out entirely when there is
                // no hash.
                Fact("Rank", domain.rank ?: "?")
                Fact("Owner", domain.owner)
                Fact("Created", domain.createdAt)
                domain.txHash?.let { Fact("Tx", it) }
            }
            Spacer(modifier = Modifier.height(16.dp))
            Box(modifier = Modifier.size(240.dp), contentAlignment = Alignment.Center) {
                SubcomposeAsyncImage(
                    model = shareImageUrl,
                    contentDescription = "Share image",
                    loading = DomainDetailScreenLambdas.imageLoadingSpinner,
                    modifier = Modifier.size(240.dp)
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            Button(
                onClick = { showCopyDialog = true },
                enabled = !isCopyingImage,
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(containerColor = SeekerCyan)
            ) {
                if (isCopyingImage) DomainDetailScreenLambdas.copyingSpinner(this)
                else Text("Copy Image", color = SeekerBackground, fontWeight = FontWeight.Bold)
            }
        }
    }

    // Drawn outside the Box, which is fine because AlertDialog opens in its own window and doesn't
    // depend on its place in the layout.
    if (showCopyDialog) {
        AlertDialog(
            onDismissRequest = { showCopyDialog = false },
            title = { Text("Copy share image") },
            text = { Text("The share image of $subdomain.skr goes to your clipboard.") },
            confirmButton = {
                TextButton(onClick = {
                    showCopyDialog = false
                    isCopyingImage = true
                    coroutineScope.launch(Dispatchers.IO) {
                        // The busy flag is set before launch, so the button is disabled at once;
                        // copyShareImage receives a setter for that flag so it can report when the
                        // copy ends.
                        copyShareImage(shareImageUrl, context, subdomain) { isCopyingImage = it }
                    }
                }, content = DomainDetailScreenLambdas.okGotItLabel)
            },
            dismissButton = {
                TextButton(onClick = { showCopyDialog = false }, content = DomainDetailScreenLambdas.cancelLabel)
            }
        )
    }
}

/**
 * Emits a label and a value as two sibling Texts with no container of their own, so they stack in
 * the caller's Column.
 */
@Composable
private fun Fact(label: String, value: String) {
    Text(label, color = Color.Gray, style = Typography.labelSmall)
    Text(value, color = SeekerCyan, style = Typography.bodyMedium, modifier = Modifier.padding(bottom = 8.dp))
}
