/*
 * Forwards every dialog dismissal to the activity's popup-dismissed handler.
 */
package app.browser

import android.content.DialogInterface
import com.lemon.lime.MainActivity

class DismissListener(private val activity: MainActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        activity.onPopupDismissed()
    }
}
