/*
 * On every scroll callback, looks up the toolbar and the history list by id and sets the toolbar's
 * elevation; scroll state changes are ignored.
 */
package app.settings.listeners

import android.widget.AbsListView
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import app.util.Utils.isListAtTop
import com.lemon.lime.R
import com.lemon.lime.settings.HistoryActivity

/**
 * Lifts the toolbar with a shadow once the history list scrolls away from its top.
 */
class HistoryScrollListener(private val activity: HistoryActivity) : AbsListView.OnScrollListener {

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)

        // isListAtTop also treats an empty list as at its top, so with no rows the toolbar stays
        // flat; 8f is its raised elevation.
        if (isListAtTop(activity.findViewById<ListView>(R.id.history_list))) {
            toolbar.elevation = 0f
        } else {
            toolbar.elevation = 8f
        }
    }
}
