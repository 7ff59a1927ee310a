/*
 * Tells the activity through onPopupDismissed when the dialog is closed, by any means.
 */
package app.browser

import android.content.DialogInterface
import com.lemon.lime.MainActivity

class DialogDismissListener(private val activity: MainActivity) :
    DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        activity.onPopupDismissed()
    }
}
