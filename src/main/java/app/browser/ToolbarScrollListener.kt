/*
 * Shows or hides the toolbar from scroll distance, and enables pull-to-refresh only while the
 * current page sits at the top.
 */
package app.browser

import android.view.View
import com.lemon.lime.MainActivity

class ToolbarScrollListener(private val activity: MainActivity) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        activity.swipeToRefresh.isEnabled = activity.currentWebView?.scrollY == 0
        // A scroll counts only if it moves more than a quarter of the toolbar height; with a 200
        // px toolbar, that means more than 50 px. The isToolbarShown flag stops repeated show or
        // hide calls, and hiding is held back while the URL field has focus.
        if (scrollY < oldScrollY && !activity.isToolbarShown
                && oldScrollY - scrollY > activity.toolbar.height / 4) {
            activity.resetToolbar()
            activity.isToolbarShown = true
        } else if (oldScrollY < scrollY && activity.isToolbarShown
                && scrollY - oldScrollY > activity.toolbar.height / 4 && !activity.editUrl.hasFocus()) {
            activity.hideToolbar()
            activity.isToolbarShown = false
        }
    }
}
