/*
 * A swipe-to-refresh reloads the current WebView. The !! throws if no tab is current.
 */
package app.browser

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lemon.lime.MainActivity

class RefreshListener(private val activity: MainActivity) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        activity.currentWebView!!.reload()
    }
}
