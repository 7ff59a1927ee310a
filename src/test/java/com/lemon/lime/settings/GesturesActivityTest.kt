/*
 * Starts the gestures screen and checks its title and that the left_side preference is the first
 * row of its list.
 */
package com.lemon.lime.settings

import android.preference.Preference
import android.widget.TextView
import com.lemon.lime.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GesturesActivityTest {
    // Behind the premium check: started directly.
    @Test
    fun showsItsPreferences() {
        val gestures = Robolectric.buildActivity(GesturesActivity::class.java).setup().get()
        assertEquals(gestures.getString(R.string.gestures), gestures.findViewById<TextView>(R.id.title).text)
        assertEquals("left_side", (gestures.listView.adapter.getItem(0) as Preference).key)
    }
}
