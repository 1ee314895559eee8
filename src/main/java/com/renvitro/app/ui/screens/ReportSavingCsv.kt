/*
 * Reports a fixed 98% progress while the CSV is being saved.
 */
package com.renvitro.app.ui.screens

private fun reportSavingCsv(onProgress: (Float, String) -> Unit) {
    onProgress(0.98f, "Saving CSV file...")
}
