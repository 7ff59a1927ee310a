/*
 * Flattens the toolbar while the activity's list sits at the top and raises it to 8 pixels of
 * elevation otherwise, checked on each scroll callback. The check uses activity.listView, not the
 * view passed in, and scroll state changes are ignored.
 */
package app.settings.listeners

import android.widget.AbsListView
import androidx.appcompat.widget.Toolbar
import app.util.Utils.isListAtTop
import com.lemon.lime.settings.BrowserSettingsActivity

class BrowserScrollListener(private val activity: BrowserSettingsActivity, private val toolbar: Toolbar) : AbsListView.OnScrollListener {

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        val listView = activity.listView

        if (isListAtTop(listView)) {
            toolbar.elevation = 0f
        } else {
            toolbar.elevation = 8f
        }
    }
}
