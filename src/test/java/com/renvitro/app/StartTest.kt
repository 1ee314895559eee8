/*
 * Starts StandInServer in init, before the rule property is created, so the activity the rule
 * launches finds it running. The test waits for the stats before checking the headings and drawing
 * the window.
 */
package com.renvitro.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.renvitro.stubs.StandInServer
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: MainActivity opens on the tracker. Also the README's way to see the app: it saves what the
 * screen shows to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    init {
        StandInServer.start()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensOnTheTracker() {
        rule.waitForText("Total Minted")
        rule.onNodeWithText("Seeker Tracker").assertIsDisplayed()
        rule.onNodeWithText("NEWEST").assertIsDisplayed()

        // captureToImage() times out under Robolectric: draw the window into a bitmap (NATIVE graphics)
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        // createBitmap throws on a zero width or height, so this relies on the view having been
        // laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // View drawing runs on the UI thread.
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        val file = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
        // PNG is lossless, so the quality argument of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
