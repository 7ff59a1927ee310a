package app.settings.listeners

import android.view.View
import a.b.a.l

/**
 * Closes the given dialog when the view is clicked.
 */
class DialogDismissClickListener(private val dialog: l) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
