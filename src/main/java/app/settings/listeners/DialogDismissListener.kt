package app.settings.listeners

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * Dismisses whatever dialog builder.create() returns, not the dialog passed in.
 */
class DialogDismissListener(val builder: AlertDialog.Builder) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        builder.create().dismiss()
    }
}
