/*
 * Draws one tappable card for a SeekerDomain as four lines of text read straight from it, and
 * passes taps to onClick; it keeps no state of its own.
 */
package com.renvitro.app.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renvitro.app.data.SeekerDomain
import com.renvitro.app.ui.theme.SeekerCard
import com.renvitro.app.ui.theme.SeekerCyan
import com.renvitro.app.ui.theme.SeekerGreen
import com.renvitro.app.ui.theme.SeekerGrid
import com.renvitro.app.ui.theme.Typography

/**
 * One id of the grid: its name, rank, owner and creation time (minutes, as the API writes it).
 */
@Composable
fun SeekerItemCard(domain: SeekerDomain, onClick: () -> Unit) {
    // Order matters: the first padding spaces cards apart outside the border and the click area,
    // and the last one insets the text within them.
    Column(
        modifier = Modifier
            .padding(4.dp)
            .fillMaxWidth()
            .border(1.dp, SeekerGrid, RoundedCornerShape(4.dp))
            .background(SeekerCard)
            .clickable(onClick = onClick)
            .padding(8.dp)
    ) {
        Text(domain.id, color = SeekerCyan, fontWeight = FontWeight.Bold, style = Typography.bodyMedium)
        // A null rank shows as #?.
        Text("#${domain.rank ?: "?"}", color = SeekerGreen, style = Typography.labelSmall)
        Text(truncateWalletAddress(domain.owner), color = Color.White, style = Typography.labelSmall)
        // Keeps the first 16 characters and swaps T for a space, so yyyy-MM-ddTHH:mm:ss.SSSZ
        // becomes yyyy-MM-dd HH:mm; a shorter string is kept whole.
        Text(domain.createdAt.take(16).replace('T', ' '), color = Color.Gray, style = Typography.labelSmall)
    }
}
