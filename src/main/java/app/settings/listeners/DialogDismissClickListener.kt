/*
 * Closes the given dialog when a view is clicked, so it can serve as a plain button handler.
 */
package app.settings.listeners

import android.view.View
import androidx.appcompat.app.AlertDialog

class DialogDismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
