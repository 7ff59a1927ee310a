/*
 * On any button click, creates a dialog from the held builder and dismisses that created dialog.
 */
package app.browser

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

class DismissDialogListener(private val mDialogBuilder: AlertDialog.Builder) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        mDialogBuilder.create().dismiss()
    }
}
