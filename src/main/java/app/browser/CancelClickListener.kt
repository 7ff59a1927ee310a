/*
 * Cancels the dialog whose button was clicked, whichever button it was.
 */
package app.browser

import android.content.DialogInterface

object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
