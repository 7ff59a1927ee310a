/*
 * Turns horizontal swipes into tab switches in the order of activity.browser: a right swipe
 * selects the previous tab and a left swipe the next one, and nothing happens at either end. Every
 * touch is first passed to the current web view so the page still scrolls and clicks, then the
 * gesture detector decides what the listener returns.
 */
package app.browser

import android.content.Context
import android.view.MotionEvent
import android.view.View
import app.util.SwipeTouchListener
import com.lemon.lime.MainActivity

class SwipeNavigationListener(
    private val activity: MainActivity,
    context: Context
) : SwipeTouchListener(context) {

    override fun onSwipeRight() {
        // An index of 0 (first tab) or -1 (current view not in the list) leaves the selection
        // unchanged.
        if (activity.browser.indexOf(activity.currentWebView) > 0) {
            activity.selectTab(activity.browser
                    .get(activity.browser.indexOf(activity.currentWebView) - 1
            ))
        }
    }

    override fun onSwipeLeft() {
        if (activity.browser.indexOf(activity.currentWebView) <
            activity.browser.size - 1) {
            activity.selectTab(activity.browser
                .get(activity.browser.indexOf(activity.currentWebView)
                        + 1
                ))
        }
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val swipeWebView = activity.currentWebView!!

        swipeWebView.dispatchTouchEvent(event)

        return gestureDetector.onTouchEvent(event)
    }

}
