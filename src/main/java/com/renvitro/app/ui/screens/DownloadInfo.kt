/*
 * Immutable record of a file name, a domain count and an optional save location.
 */
package com.renvitro.app.ui.screens

data class DownloadInfo(
    val fileName: String,
    val domainCount: Int,
    val saveLocation: String?
)
