/*
 * Touch listener for a WebView that first closes the about page if it is open, then times and
 * measures each touch to decide whether to load a touched link directly. A down event stores the
 * position and time, and an up event compares against them. If the test passes, it asks the view's
 * hit test for an anchor and loads its target. It always returns false, so the WebView still
 * handles every event itself.
 */
package app.browser

import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import app.util.ThemeUtils
import app.util.Utils
import com.lemon.lime.MainActivity

class LinkTouchListener(
        private val activity: MainActivity,
        private val webView: WebView
) : View.OnTouchListener {
    /**
     * This stays 0, so any movement at all exceeds the slop.
     */
    private var touchSlop = 0
    private var downX = 0f
    private var downY = 0f
    private var downTime: Long = 0
    private var clickDuration: Long = 0
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (activity.isAboutOpen) {
            activity.isAboutOpen = false
            Utils.hideViewCircularAt(ThemeUtils.isLeftSide(activity), activity.about_page, activity.about_page.width / 2, activity.about_page.top)
            if (!ThemeUtils.isNightMode(activity)) {
                activity.shader.visibility = View.INVISIBLE
            }
            activity.toolbarLayout.visibility = View.VISIBLE
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                downTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_UP -> {
                val eventX = event.x
                val eventY = event.y
                // For example, a down at 1000 ms and an up at 1015 ms give 15 ms, which is under
                // the 20 ms limit.
                clickDuration = System.currentTimeMillis() - downTime
                // A short moving touch on a link opens it
                if ((Math.abs(downX - eventX) > touchSlop ||
                                Math.abs(downY - eventY) > touchSlop) && clickDuration < 20) {
                    val target = (v as WebView).hitTestResult
                    if (target!!.type == WebView.HitTestResult.ANCHOR_TYPE || target
                                    .type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                        // For both anchor types, extra holds the link's URL.
                        webView.loadUrl(target.extra)
                    }
                }
            }
        }
        return false
    }
}
