package app.settings.listeners

import android.content.DialogInterface

/**
 * Dismisses whatever dialog builder.a() returns, not the dialog passed in.
 */
class DialogDismissListener(val builder: a.b.a.l.Builder) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        builder.a().dismiss()
    }
}
