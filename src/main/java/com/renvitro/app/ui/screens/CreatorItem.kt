/*
 * Draws one creator as a bordered card: name, type, mint address and fee text stacked in a column,
 * followed by two link buttons whose actions come from the caller.
 */
package com.renvitro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renvitro.app.ui.theme.SeekerCard
import com.renvitro.app.ui.theme.SeekerCyan
import com.renvitro.app.ui.theme.SeekerGreen
import com.renvitro.app.ui.theme.SeekerGrid
import com.renvitro.app.ui.theme.Typography

/**
 * Stateless: every value is shown as passed, with only the "Mint: " prefix added, and both buttons
 * just invoke the given callbacks, so opening links is left to the caller.
 */
@Composable
fun CreatorItem(
    name: String,
    type: String,
    mintAddress: String,
    fees: String,
    onOpenTwitter: () -> Unit,
    onOpenSolscan: () -> Unit
) {
    // Modifier order matters: the border and background are drawn outside the 12dp padding, so the
    // text sits inset inside the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, SeekerGrid, RoundedCornerShape(4.dp))
            .background(SeekerCard)
            .padding(12.dp)
    ) {
        Text(name, color = SeekerCyan, fontWeight = FontWeight.Bold, style = Typography.bodyLarge)
        Text(type, color = Color.Gray, style = Typography.labelSmall)
        Text("Mint: $mintAddress", color = Color.White, style = Typography.bodySmall)
        Text(fees, color = SeekerGreen, style = Typography.bodySmall)
        Row {
            TextButton(onClick = onOpenTwitter) { Text("Twitter", color = SeekerCyan) }
            TextButton(onClick = onOpenSolscan) { Text("Solscan", color = SeekerCyan) }
        }
    }
}
