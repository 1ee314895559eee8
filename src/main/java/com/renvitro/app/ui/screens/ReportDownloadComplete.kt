package com.renvitro.app.ui.screens

// Download completed successfully
private fun reportDownloadComplete(
    onComplete: (DownloadInfo) -> Unit,
    fileName: String,
    finalDomainsList: List<List<String>>,
    savedPath: String?
) {
    // domainCount is the final list size; saveLocation may be null, since savedPath is a nullable String.
    onComplete(DownloadInfo(
        fileName = fileName,
        domainCount = finalDomainsList.size,
        saveLocation = savedPath
    ))
}
