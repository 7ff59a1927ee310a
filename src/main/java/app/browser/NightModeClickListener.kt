/*
 * Toggles night mode from the popup menu: dismisses the popup, flips the stored night_mode flag,
 * then applies the new mode.
 */
package app.browser

import android.view.View
import android.widget.LinearLayout
import app.util.ThemeUtils
import com.lemon.lime.MainActivity

class NightModeClickListener(private val mActivity: MainActivity, private val mAlphaLayout: LinearLayout) : View.OnClickListener {
    override fun onClick(view: View) {
        MainActivity.getPopupMenu(mActivity).dismiss()
        when {
            // Checked before the flip, so turning night mode on sets alpha 1 and turning it off
            // sets 0.3.
            !ThemeUtils.isNightMode(mActivity) -> {
                mAlphaLayout.alpha = 1f
            }
            else -> mAlphaLayout.alpha = 0.3f
        }
        ThemeUtils.putBoolean(mActivity, "night_mode", !ThemeUtils.isNightMode(mActivity))
        MainActivity.applyNightMode(mActivity)
    }
}
