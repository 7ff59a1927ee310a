/*
 * Tells the activity its popup menu was dismissed by calling onPopupDismissed.
 */
package app.browser

import android.widget.PopupWindow
import com.lemon.lime.MainActivity

class MenuDismissListener(private val mActivity: MainActivity) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        mActivity.onPopupDismissed()
    }
}
