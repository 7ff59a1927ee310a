/*
 * Sets the reader's bar elevation from the scroll offset: 0 at the top, equal to scrollY from 1 to
 * 8, and capped at 8 beyond that. For example, scrollY 5 gives 5 and scrollY 40 gives 8.
 */
package app.browser

import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ScrollView
import com.lemon.lime.ReaderActivity
import com.lemon.lime.R

class ScrollElevationListener(private val mActivity: ReaderActivity) : ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        val scrollView = mActivity.findViewById<ScrollView>(R.id.scrollView)
        val scrollY = scrollView.scrollY
        // Values below 1, negatives included, take the elevation-0 branch.
        if (1 > scrollY || 8 < scrollY) {
            if (scrollY > 8) {
                val bar = mActivity.findViewById<LinearLayout>(R.id.bar)
                bar.elevation = 8.0f
            } else {
                val bar = mActivity.findViewById<LinearLayout>(R.id.bar)
                bar.elevation = 0.0f
            }
        } else {
            val bar = mActivity.findViewById<LinearLayout>(R.id.bar)
            bar.elevation = scrollY.toFloat()
        }
    }
}
