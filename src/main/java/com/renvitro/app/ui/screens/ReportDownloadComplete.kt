package com.renvitro.app.ui.screens

import kotlin.jvm.internal.Ref

// Download completed successfully
private fun reportDownloadComplete(
    onComplete: (DownloadInfo) -> Unit,
    fileName: String,
    finalDomainsList: List<List<String>>,
    savedPath: Ref.ObjectRef<String?>
) {
    // rowCount is the final list size; path may be null, since savedPath holds a nullable String.
    onComplete(DownloadInfo(
        fileName = fileName,
        rowCount = finalDomainsList.size,
        path = savedPath.element
    ))
}
