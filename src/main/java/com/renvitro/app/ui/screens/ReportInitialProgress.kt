package com.renvitro.app.ui.screens

/**
 * Report initial progress at start of download
 */
private suspend fun reportInitialProgress(onProgress: (Float, String) -> Unit) {
    // Starts at 0f so the bar shows empty before any page arrives.
    onProgress(0f, "Initializing download...")
}
