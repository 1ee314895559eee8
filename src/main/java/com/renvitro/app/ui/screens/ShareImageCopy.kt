/*
 * Downloads an image into the app cache, exposes it through a FileProvider content URI and puts
 * that URI on the clipboard. The network and file work runs on the caller's dispatcher; only the
 * toast and the callback switch to Main. On success or on any Exception,
 * onCopyingImageChange(false) is called there so the caller can clear its busy state.
 */
package com.renvitro.app.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun copyShareImage(
    shareImageUrl: String,
    context: Context,
    domainName: String,
    onCopyingImageChange: (Boolean) -> Unit
) {
    try {
        // Download image to cache
        val url = URL(shareImageUrl)
        val connection = url.openConnection()
        connection.connect()
        val inputStream = connection.getInputStream()

        val cacheDir = File(context.cacheDir, "share_images")
        cacheDir.mkdirs()
        // The file is named after domainName, so copying the same domain again overwrites the
        // cached image.
        val imageFile = File(cacheDir, "$domainName.png")

        // use closes both streams even when the copy throws.
        inputStream.use { input ->
            FileOutputStream(imageFile).use { output ->
                input.copyTo(output)
            }
        }

        // Get FileProvider URI
        val imageUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            imageFile
        )

        // Copy to clipboard
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newUri(context.contentResolver, "Share Image", imageUri)
        clipboard.setPrimaryClip(clip)

        withContext(Dispatchers.Main) {
            Toast.makeText(context, "Image copied to clipboard!", Toast.LENGTH_SHORT).show()
            onCopyingImageChange(false)
        }
    } catch (e: Exception) {
        // Any Exception, from URL parsing through setting the clip, ends up here.
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "Failed to copy image", Toast.LENGTH_SHORT).show()
            onCopyingImageChange(false)
        }
    }
}
