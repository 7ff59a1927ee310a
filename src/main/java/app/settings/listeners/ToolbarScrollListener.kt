/*
 * Scroll listener for the customize screen. It sets toolbar elevation to 0 while the activity's
 * list is at its top and to 8 after scrolling.
 */
package app.settings.listeners

import android.widget.AbsListView
import androidx.appcompat.widget.Toolbar
import app.util.Utils.isListAtTop
import com.lemon.lime.settings.CustomizeActivity

class ToolbarScrollListener(val activity: CustomizeActivity, val toolbar: Toolbar) : AbsListView.OnScrollListener {
    override fun onScrollStateChanged(absListView: AbsListView, i: Int) {

    }

    override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // Uses the activity's list, not the absListView passed in, so the scroll arguments have no
        // effect on the result.
        val list = activity.listView

        if (isListAtTop(list))
            toolbar.setElevation(0f)
        else
            toolbar.setElevation(8f)
    }
}
