/*
 * Answers a dialog button click by creating a dialog from the held builder and dismissing that
 * dialog.
 */
package app.settings.listeners

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

class DialogBuilderDismissListener(private val builder: AlertDialog.Builder) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        builder.create().dismiss()
    }
}
