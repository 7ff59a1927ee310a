/*
 * Tests the settings list and its search bar: an icon on every row, the screen that each row and
 * each search label starts, the share and bug-report intents, and the premium popup on the
 * gestures and backup rows. Each test instance builds a fresh SettingsActivity.
 */
package com.lemon.lime.settings

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.lemon.lime.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    // Rows of R.xml.prefs: history 0, bookmarks 1, look 2, browser 3, gestures 4, backup 5,
    // share 6, donate 7, bug report 8, about 9.
    private fun tap(row: Int): Intent? {
        settings.listView.performItemClick(null, row, row.toLong())
        // nextStartedActivity returns the pending started intent and removes it, so a row that
        // starts nothing yields null.
        return shadowOf(settings).nextStartedActivity
    }

    @Test
    fun listWithIconsOpensScreens() {
        for (key in listOf("history", "bookmarks", "look", "browser", "gestures", "backup_restore", "share", "donate", "bug_report", "about"))
            assertNotNull(key, settings.findPreference(key).icon)
        assertEquals(HistoryActivity::class.java.name, tap(0)!!.component!!.className)
        // For the bookmarks row only the isBookmarkActivity extra is checked, not the target
        // screen.
        assertTrue(tap(1)!!.getBooleanExtra("isBookmarkActivity", false))
        assertEquals(CustomizeActivity::class.java.name, tap(2)!!.component!!.className)
        assertEquals(BrowserSettingsActivity::class.java.name, tap(3)!!.component!!.className)
        assertEquals(DonateActivity::class.java.name, tap(7)!!.component!!.className)
    }

    @Test
    fun searchBarListsLabelsAndOpensTheirScreen() {
        val search = settings.findViewById<AutoCompleteTextView>(R.id.search)
        val items = settings.resources.getStringArray(R.array.search_settings)
        // The search adapter must list every search_settings label in array order.
        assertEquals(items.toList(), (0 until search.adapter.count).map { search.adapter.getItem(it) })
        // The listener is handed a separate ListView over the search adapter, so each position
        // indexes items.
        val list = ListView(settings).apply { adapter = search.adapter }
        // These positions are a sample of labels mapped to the screen each must open. Positions 15
        // and 36 both lead to browser settings.
        val screens = mapOf(0 to HistoryActivity::class.java, 14 to CustomizeActivity::class.java,
                15 to BrowserSettingsActivity::class.java, 36 to BrowserSettingsActivity::class.java, 43 to DonateActivity::class.java)
        for ((i, screen) in screens) {
            // The search button shows the field, and picking a result hides it again.
            settings.findViewById<View>(R.id.search_btn).performClick()
            assertEquals(View.VISIBLE, search.visibility)
            search.onItemClickListener.onItemClick(list, null, i, i.toLong())
            assertEquals(View.GONE, search.visibility)
            assertEquals(items[i], screen.name, shadowOf(settings).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun shareAndBugReportWithLog() {
        // The share row wraps its ACTION_SEND intent in EXTRA_INTENT. Its text must end with the
        // package id.
        val share = tap(6)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=com.lemon.lime"))

        // Without a log file, the bug report intent carries no attachment stream.
        assertNull(tap(8)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        val log = File(Environment.getExternalStorageDirectory(), "lime/log/log.txt")
        log.parentFile!!.mkdirs()
        log.writeText("trace")
        // Once the log file exists, the bug report becomes a mailto ACTION_SENDTO with the log
        // attached as a file URI.
        val mail = tap(8)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals(Uri.fromFile(log), mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun gesturesAndBackupShowPremiumPopup() {
        for (row in listOf(4, 5)) {
            // The gestures and backup rows start nothing and show a popup instead. Its buy button
            // closes the popup without starting any activity.
            assertNull(tap(row))
            val popup = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(popup.isShowing)
            popup.findViewById<View>(R.id.buy_premium_btn)!!.performClick()
            assertTrue(!popup.isShowing)
            assertNull(shadowOf(settings).nextStartedActivity)
        }
    }
}
