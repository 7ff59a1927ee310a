/*
 * Tests the backup screen's backup, restore and delete actions on five shared-preference stores.
 * Each store's live XML under the app's shared_prefs is compared with its copy under lime/backup
 * on external storage. The run helper drives one action through its checkbox dialog and then
 * drains the main looper, so the file checks afterwards see the finished work. The steps must stay
 * in order, because restore and delete act on what the backup step wrote.
 */
package com.lemon.lime.settings

import android.content.Context
import android.content.DialogInterface
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lemon.lime.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BackupRestoreActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val names = listOf("com.lemon.lime_preferences", "history", "bookmarks", "browser_tabs", "store_icons")
    /**
     * The lists are aligned by index with names and with the dialog rows 0 to 4 in run, so a
     * checked row i corresponds to live[i] and saved[i].
     */
    private val live = names.map { File(app.dataDir, "shared_prefs/$it.xml") }
    private val saved = names.map { File(Environment.getExternalStorageDirectory(), "lime/backup/$it.xml") }

    // Runs backup (0), restore (1) or delete (2) with the rows checked, as its preference does.
    private fun run(screen: BackupRestoreActivity, row: Int, vararg checked: Int) {
        screen.listView.performItemClick(null, row, row.toLong())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val rows = listOf(R.id.textview0, R.id.textview1, R.id.textview2, R.id.textview3, R.id.textview4)
        // Clicking the parent row of each label toggles that row's check. Each value in checked
        // must therefore be between 0 and 4.
        for (i in checked) (dialog.findViewById<TextView>(rows[i])!!.parent as View).performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Draining the main looper lets the action's work and its toast finish before the caller
        // asserts.
        ShadowLooper.idleMainLooper()
    }

    // Started directly: the screen is behind the premium check.
    @Test
    fun backupRestoreAndDeleteOnlyCheckedStores() {
        // commit writes synchronously, so every store's XML exists on disk before the backup runs.
        for (n in names) app.getSharedPreferences(n, Context.MODE_PRIVATE).edit().putString("1", n).commit()
        val screen = Robolectric.buildActivity(BackupRestoreActivity::class.java).setup().get()

        // Backing up only rows 1 and 3 (history and browser_tabs) must create those two saved
        // files and no others.
        run(screen, 0, 1, 3)
        assertEquals(listOf(false, true, false, true, false), saved.map { it.exists() })
        assertEquals(live[1].readText(), saved[1].readText())
        assertEquals(app.getString(R.string.saved_successfully), ShadowToast.getTextOfLatestToast())

        // Both live files are overwritten, but only row 1 is restored. history must match its
        // backup again, while browser_tabs keeps "changed" even though its backup exists.
        live[1].writeText("changed")
        live[3].writeText("changed")
        run(screen, 1, 1)
        assertEquals(saved[1].readText(), live[1].readText())
        assertEquals("changed", live[3].readText())
        assertEquals(app.getString(R.string.restored_successfully), ShadowToast.getTextOfLatestToast())

        // Deleting row 3 removes only the browser_tabs backup. The history backup survives.
        run(screen, 2, 3)
        assertEquals(listOf(false, true, false, false, false), saved.map { it.exists() })
        assertEquals(app.getString(R.string.all_backups_deleted), ShadowToast.getTextOfLatestToast())

        // A copy that fails says so.
        saved[3].mkdirs()
        // saved[3] is now a directory, not a file, so restoring row 3 has no file to copy and must
        // show the error toast.
        run(screen, 1, 3)
        assertEquals(app.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast())
    }
}
