/*
 * Click handler that dismisses the AlertDialog it was built with.
 */
package app.settings.listeners

import android.view.View
import androidx.appcompat.app.AlertDialog

class DialogCloseListener(val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
