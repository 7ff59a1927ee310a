/*
 * Checks that About opens from the settings screen and from its search results, and that the fifth
 * tap on the first About row shows the easter-egg toast while four taps show none.
 */
package com.lemon.lime.settings

import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ListView
import com.lemon.lime.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    @Test
    fun opensFromSettingsAndItsSearch() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.openAbout()
        assertEquals(AboutActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)

        // The listener is given a separate ListView over the same labels, so each position indexes
        // the search_settings array.
        val items = settings.resources.getStringArray(R.array.search_settings)
        val list = ListView(settings).apply { adapter = ArrayAdapter(settings, android.R.layout.simple_list_item_1, items) }
        val search = settings.findViewById<AutoCompleteTextView>(R.id.search)
        // Every search position from 45 to 53 must start AboutActivity. The label at that position
        // is the assertion message, so a failure names the row.
        for (i in 45..53) {
            search.onItemClickListener.onItemClick(list, null, i, i.toLong())
            assertEquals(items[i], AboutActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun fifthTapShowsEasterEgg() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // Four taps leave the toast queue empty, and the fifth tap triggers the toast.
        repeat(4) { about.listView.performItemClick(null, 0, 0) }
        assertNull(ShadowToast.getLatestToast())
        about.listView.performItemClick(null, 0, 0)
        assertEquals(about.getString(R.string.about_easter_egg), ShadowToast.getTextOfLatestToast())
    }
}
