/*
 * Robolectric tests that start ReaderActivity against a local HTTP server and check the title, the
 * extracted text, error output, night mode and the font-size dialog. The server serves the same
 * fixed page for every path, delaying /slow and answering /gone with 404, and is stopped after
 * each test. open builds the activity from an intent whose data is the server URL, then runs the
 * looper and waits until text appears, since the fetch completes outside the activity's setup.
 * Font sizes are checked in pixels, so the density qualifier decides the expected numbers.
 */
package com.lemon.lime

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

// xxhdpi: 1 sp is 3 px.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class ReaderActivityTest {
    /**
     * The page has a title, a heading, a div of class mw-content-ltr with two paragraphs, and a
     * plain div whose "menu" text must not appear in any result.
     */
    private val page = "<html><head><title>Lemons</title></head><body><h1>Growing lemons</h1>" +
            "<div class='mw-content-ltr'><p>Lemons like sun.</p><p>Water <b>weekly</b>.</p></div>" +
            "<div>menu</div></body></html>"
    /**
     * Port 0 lets the system pick a free port, read back through server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            if (ex.requestURI.path == "/slow") Thread.sleep(1500)
            val body = page.toByteArray()
            // The 404 response still carries the page body, so only the status can make the reader
            // show an error.
            ex.sendResponseHeaders(if (ex.requestURI.path == "/gone") 404 else 200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    // Starts the reader as the main menu's reader row does, and waits for the page to load.
    private fun open(path: String): ReaderActivity {
        val url = "http://127.0.0.1:${server.address.port}$path"
        val intent = Intent(RuntimeEnvironment.getApplication(), ReaderActivity::class.java).setData(Uri.parse(url))
        val reader = Robolectric.buildActivity(ReaderActivity::class.java, intent).setup().get()
        val text = reader.findViewById<TextView>(R.id.webText)
        // Waits up to 100 times 50 ms, five seconds, returning early once the text view is filled.
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (text.text.isNotEmpty()) break
            Thread.sleep(50)
        }
        return reader
    }

    private fun text(r: ReaderActivity) = r.findViewById<TextView>(R.id.webText).text.toString()

    @Test
    fun showsTitleAndReadableText() {
        val reader = open("/lemons")
        assertEquals("Lemons", reader.findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.title).text)
        // The general view puts the title, the heading and each paragraph on lines of their own,
        // dropping the plain div.
        assertEquals("\nLemons\n\nGrowing lemons\nLemons like sun.\nWater weekly.", text(reader))
    }

    @Test
    fun wikipediaShowsParagraphsAndErrorShowsStatus() {
        // A wikipedia.org path keeps only the mw-content-ltr paragraphs, joined by a space; a 404
        // shows just its status code.
        assertEquals("\nLemons\n\nLemons like sun. Water weekly.", text(open("/en.wikipedia.org/wiki/Lemon")))
        assertEquals("404", text(open("/gone")))
    }

    @Test
    fun nightModeAndFontSizeFromMenu() {
        val reader = open("/lemons")
        val view = reader.findViewById<TextView>(R.id.webText)
        shadowOf(reader).clickMenuItem(R.id.night_mode)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(reader).getBoolean("night_mode", false))
        // Night mode is saved in the default preferences and switches the text to the white_light
        // colour.
        assertEquals(reader.getColor(R.color.white_light), view.currentTextColor)

        // progress 70 is (70 + 20) / 3 = 30 sp, 90 px at xxhdpi; Default is 20 sp; Cancel restores.
        for ((button, px) in listOf(DialogInterface.BUTTON_POSITIVE to 90f, DialogInterface.BUTTON_NEUTRAL to 60f)) {
            shadowOf(reader).clickMenuItem(R.id.font_size)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<SeekBar>(R.id.seekBar)!!.progress = 70
            dialog.getButton(button).performClick()
            ShadowLooper.idleMainLooper()
            assertEquals(px, view.textSize)
        }
        shadowOf(reader).clickMenuItem(R.id.font_size)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<SeekBar>(R.id.seekBar)!!.progress = 70
        // Moving the seek bar previews the size at once, before any button is pressed.
        assertEquals(90f, view.textSize)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Cancel brings back the 60 px that Default set on the previous pass.
        assertEquals(60f, view.textSize)
    }

    @Test
    fun leavingWhileLoadingClosesTheLoadingDialog() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ReaderActivity::class.java)
                .setData(Uri.parse("http://127.0.0.1:${server.address.port}/slow"))
        val controller = Robolectric.buildActivity(ReaderActivity::class.java, intent).setup()
        val loading = ShadowDialog.getLatestDialog()
        // The loading dialog is shown during setup while /slow is still delayed.
        assertTrue(loading.isShowing)
        controller.pause().stop().destroy()
        // Taking the activity down to destroy dismisses it.
        assertFalse(loading.isShowing)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun fontSizeDialogOpensAtTheTextSizeAndCancelRestoresItAtAnyDensity() {
        val reader = open("/lemons")
        shadowOf(reader).clickMenuItem(R.id.font_size)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val seekBar = dialog.findViewById<SeekBar>(R.id.seekBar)!!
        // The bar opens at the current size: 20 sp reverses to progress 20 * 3 - 20 = 40.
        assertEquals(40, seekBar.progress)
        seekBar.progress = 70
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        // 20 sp is 40 px at xhdpi.
        assertEquals(40f, reader.findViewById<TextView>(R.id.webText).textSize)
    }
}
