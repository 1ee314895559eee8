/*
 * Signals a failed download by passing null to the completion callback.
 */
package com.renvitro.app.ui.screens

// Download failed
private fun reportDownloadFailed(onComplete: (DownloadInfo?) -> Unit) {
    onComplete(null)
}
