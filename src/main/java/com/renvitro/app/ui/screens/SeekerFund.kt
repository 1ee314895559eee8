/*
 * Draws the fund screen from two of the view model's state flows. Both are collected as Compose
 * state, so each new value recomposes the screen. While isFundLoading is true a spinner replaces
 * the three figures; otherwise the figures are read from stats, with zeros shown while stats is
 * null. The creator block and the back button are drawn either way, and the button pops the
 * navigation back stack.
 */
package com.renvitro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.renvitro.app.ui.SeekerViewModel
import com.renvitro.app.ui.theme.GridBackground
import com.renvitro.app.ui.theme.SeekerBackground
import com.renvitro.app.ui.theme.SeekerCyan
import com.renvitro.app.ui.theme.SeekerGreen
import com.renvitro.app.ui.theme.Typography
import java.text.NumberFormat

/**
 * The Seeker Fund: its value from the tracker's stats, the burn estimate and the token's creator.
 */
@Composable
fun SeekerFundScreen(viewModel: SeekerViewModel, navController: NavController) {
    val stats by viewModel.stats.collectAsState()
    val isFundLoading by viewModel.isFundLoading.collectAsState()
    // Read during composition, as a CompositionLocal must be, and handed down to
    // TokenCreatorDetail.
    val uriHandler = LocalUriHandler.current

    Box(modifier = Modifier.fillMaxSize().background(SeekerBackground)) {
        GridBackground()
        // Scrolls when the content is taller than the screen, so the back button stays reachable.
        Column(modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())) {
            Text("Seeker Fund", style = Typography.titleLarge, color = Color.White, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(16.dp))
            if (isFundLoading) {
                CircularProgressIndicator(color = SeekerCyan)
            } else {
                // Read once into a local so all three figures come from the same stats value.
                val current = stats
                // Grouped, with two decimals, in the default locale: 1234.5 shows as 1,234.50 SOL
                // in a US locale, and the USD line below is formatted the same way.
                Text("%,.2f SOL".format(current?.fundValueSol ?: 0.0), style = Typography.headlineMedium, color = SeekerCyan, fontWeight = FontWeight.Bold)
                Text("$%,.2f".format(current?.fundValueUsd ?: 0.0), style = Typography.bodyLarge, color = SeekerGreen)
                // NumberFormat groups the whole count by locale, e.g. 18251 becomes 18,251.
                Text(
                    "Est. burn: ${NumberFormat.getNumberInstance().format(current?.seekersEarned ?: 0)}",
                    style = Typography.bodyMedium,
                    color = Color.Gray
                )
            }
            Spacer(modifier = Modifier.height(24.dp))
            TokenCreatorDetail(uriHandler)
            Spacer(modifier = Modifier.height(24.dp))
            Button(
                onClick = { navController.popBackStack() },
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(containerColor = SeekerGreen),
                content = SeekerFundScreenLambdas.backToTrackerLabel
            )
        }
    }
}
