package app.browser

import android.content.DialogInterface
import a.b.a.l

/**
 * Dismisses the dialog produced by the builder, not the one passed in.
 */
class DismissDialogListener(private val mDialogBuilder: l.Builder) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        mDialogBuilder.a().dismiss()
    }
}
