/*
 * Scroll listener that flattens the toolbar while the gestures list is at its top and raises it
 * otherwise.
 */
package app.settings.listeners

import android.widget.AbsListView
import androidx.appcompat.widget.Toolbar
import app.util.Utils.isListAtTop
import com.lemon.lime.settings.GesturesActivity

class GesturesScrollListener(val activity: GesturesActivity, val toolbar: Toolbar) : AbsListView.OnScrollListener {
    override fun onScrollStateChanged(absListView: AbsListView, i: Int) {

    }

    override fun onScroll(absListView: AbsListView, i: Int, i1: Int, i2: Int) {

        // Reads the activity's list rather than the absListView argument, so it ignores which view
        // sent the event.
        val list = activity.listView

        if (isListAtTop(list))
            // The elevation is 0 at the top and 8 once scrolled, and it is reapplied on every
            // scroll callback.
            toolbar.setElevation(0f)
        else
            toolbar.setElevation(8f)
    }
}
