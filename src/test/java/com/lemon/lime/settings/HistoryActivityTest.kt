/*
 * Tests the history screen against the history shared-preference store: row order, icons in
 * recycled rows, opening on tap, removal on long press, and remove all. Entries are seeded as
 * title#keyandvalue#url strings under numeric keys. Each step asserts on both the rows and the
 * store, and relies on the state the previous step left.
 */
package com.lemon.lime.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.lemon.lime.MainActivity
import com.lemon.lime.R
import app.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val history = app.getSharedPreferences("history", Context.MODE_PRIVATE)

    // Keys with gaps, and 10 after 9 only in numeric order: newest (largest key) first.
    @Test
    fun newestFirstTapOpensLongPressRemovesRemoveAllEmpties() {
        // Builds the stored value for page n: its title and URL joined by #keyandvalue#.
        val e = { n: Int -> "Page $n#keyandvalue#https://lime.example/$n" }
        history.edit().apply { for (n in listOf(2, 9, 10, 31)) putString("$n", e(n)) }.commit()
        // Only "Page 31" gets an icon in store_icons, so only the first row has a stored icon.
        app.getSharedPreferences("store_icons", 0).edit().putString("Page 31", Utils.bitmapToBase64(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))).commit()
        val screen = Robolectric.buildActivity(HistoryActivity::class.java, Intent(app, HistoryActivity::class.java)).setup().get()
        val list = screen.findViewById<ListView>(R.id.history_list)
        val rows = { (0 until list.adapter.count).map { list.adapter.getItem(it) } }
        // A text sort, newest first, would give 9, 31, 2, 10. The expected 31, 10, 9, 2 requires
        // numeric order.
        assertEquals(listOf(e(31), e(10), e(9), e(2)), rows())
        // A recycled row whose entry has no stored icon shows the default icon, not the last one.
        val row = list.adapter.getView(0, null, list)
        val icon = { shadowOf(row.findViewById<ImageView>(R.id.menu_search).drawable).createdFromResId }
        assertNotEquals(R.drawable.icon, icon())
        // Passing row 0's view back in for position 1 (Page 10, no stored icon) must reset the
        // icon to R.drawable.icon.
        list.adapter.getView(1, row, list)
        assertEquals(R.drawable.icon, icon())

        // Position 1 is Page 10. Tapping it opens MainActivity with that entry's URL as the intent
        // data.
        list.performItemClick(null, 1, 1)
        val open = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("https://lime.example/10", open.dataString)

        // A long press on position 1 removes key "10" from both the list and the store.
        list.onItemLongClickListener.onItemLongClick(list, null, 1, 1)
        assertEquals(listOf(e(31), e(9), e(2)), rows())
        assertEquals(setOf("2", "9", "31"), history.all.keys)

        // Remove all confirms through a dialog, and its work finishes only after the main looper
        // is drained.
        shadowOf(screen).clickMenuItem(R.id.menu_remove_all)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(history.all.isEmpty())
        // The adapter must be emptied along with the store.
        assertEquals(0, list.adapter.count)
    }
}
