/*
 * Tests the ad-block whitelist screen, which shows lime/adBlock/whiteList.txt from external
 * storage in an editable field and writes the field back on the save menu item.
 */
package com.lemon.lime.settings

import android.os.Environment
import android.widget.EditText
import com.lemon.lime.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WhitelistActivityTest {
    @Test
    fun showsFileAndSavesEdits() {
        val file = File(Environment.getExternalStorageDirectory(), "lime/adBlock/whiteList.txt")
        // With no whitelist file, the field starts empty.
        assertEquals("", Robolectric.buildActivity(WhitelistActivity::class.java).setup().get()
                .findViewById<EditText>(R.id.urls).text.toString())
        file.writeText("a.example\nb.example")
        val screen = Robolectric.buildActivity(WhitelistActivity::class.java).setup().get()
        val urls = screen.findViewById<EditText>(R.id.urls)
        // The shown text has a newline after every line, including the last, even though the file
        // has none after b.example.
        assertEquals("a.example\nb.example\n", urls.text.toString())
        urls.setText("c.example\n")
        shadowOf(screen).clickMenuItem(R.id.save)
        // Saving writes the field's text unchanged.
        assertEquals("c.example\n", file.readText())

        // A save that cannot write says so.
        file.delete()
        // The whitelist path becomes a directory (it holds x), so the save cannot open it as a
        // file and must show the error toast.
        File(file, "x").mkdirs()
        shadowOf(screen).clickMenuItem(R.id.save)
        assertEquals(screen.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast())
    }
}
