/*
 * Sets the activity's bar elevation on every scroll callback: 0 while the activity's list is at
 * the top, and 8 pixels once it is scrolled away. The check uses activity.listView, not the view
 * passed in, and scroll state changes are ignored.
 */
package app.settings.listeners

import android.widget.AbsListView
import app.util.Utils.isListAtTop
import com.lemon.lime.settings.SettingsActivity

class SettingsScrollListener(private val activity: SettingsActivity) : AbsListView.OnScrollListener {

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        val listView = activity.listView

        if (isListAtTop(listView)) {
            activity.bar.elevation = 0f
        } else {
            activity.bar.elevation = 8f
        }
    }
}
