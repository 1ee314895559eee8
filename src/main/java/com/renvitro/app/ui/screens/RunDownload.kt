/*
 * Connects downloadAllDomainsCSV to Compose state: progress callbacks update the fraction and
 * status text, and completion clears isDownloading and stores the result.
 */
package com.renvitro.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

/**
 * Run the actual download
 */
private suspend fun runDownload(
    context: Context,
    downloadProgress: MutableState<Float>,
    downloadStatus: MutableState<String>,
    isDownloading: MutableState<Boolean>,
    lastDownloadInfo: MutableState<DownloadInfo?>
) {
    downloadAllDomainsCSV(
        context = context,
        onProgress = { progress, status ->
            downloadProgress.value = progress
            downloadStatus.value = status
        },
        onComplete = { downloadInfo ->
            isDownloading.value = false
            lastDownloadInfo.value = downloadInfo
            
            if (downloadInfo == null) {
                // A null DownloadInfo marks a failed download, so only failures show a toast.
                Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show()
            }
        }
    )
}
