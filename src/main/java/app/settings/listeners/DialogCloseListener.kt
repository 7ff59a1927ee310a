package app.settings.listeners

import android.view.View

/**
 * Closes the given dialog on any click.
 */
class DialogCloseListener(val dialog: a.b.a.l) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
