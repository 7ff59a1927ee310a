/*
 * Cancels the dialog, whichever button was pressed.
 */
package app.browser

import android.content.DialogInterface

object CancelClickListener2 : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
