/*
 * When a web view is open, gives the first row of the popup menu's list a layout animation loaded
 * from first_row_animation, with each child starting 0.8 of the animation's length after the one
 * before.
 */
package app.browser

import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.LinearLayout
import com.lemon.lime.MainActivity
import com.lemon.lime.R

class AnimateListRunnable(private val mActivity: MainActivity) : Runnable {
    override fun run() {
        if (mActivity.currentWebView != null) {
            val lv = MainActivity.getPopupMenu(mActivity).listView!!
            val first = lv.getChildAt(0).findViewById<LinearLayout>(R.id.first_root)
            val controller = LayoutAnimationController(
                AnimationUtils.loadAnimation(mActivity, R.anim.first_row_animation),
                0.8f
            )
            first.layoutAnimation = controller
        }
    }
}
