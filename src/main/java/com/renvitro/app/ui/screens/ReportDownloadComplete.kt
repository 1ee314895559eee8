package com.renvitro.app.ui.screens

import kotlin.jvm.internal.Ref

// Download completed successfully
private fun reportDownloadComplete(
    onComplete: (DownloadInfo) -> Unit,
    fileName: String,
    finalDomainsList: List<List<String>>,
    savedPath: Ref.ObjectRef<String?>
) {
    // domainCount is the final list size; saveLocation may be null, since savedPath holds a nullable String.
    onComplete(DownloadInfo(
        fileName = fileName,
        domainCount = finalDomainsList.size,
        saveLocation = savedPath.element
    ))
}
