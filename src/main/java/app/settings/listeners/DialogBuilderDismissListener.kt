package app.settings.listeners

import android.content.DialogInterface
import a.b.a.l

/**
 * Builds a dialog from the builder and dismisses that dialog. This may not be the dialog that was
 * clicked.
 */
class DialogBuilderDismissListener(private val builder: l.Builder) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        builder.a().dismiss()
    }
}
