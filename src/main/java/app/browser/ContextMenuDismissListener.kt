/*
 * Closes the context menu through MainActivity and then reports the popup as dismissed whenever
 * the dialog this listener is attached to goes away.
 */
package app.browser

import android.content.DialogInterface
import android.view.ContextMenu
import com.lemon.lime.MainActivity

class ContextMenuDismissListener internal constructor(private val activity: MainActivity, private val menu: ContextMenu) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        MainActivity.closeContextMenu(activity, menu)
        activity.onPopupDismissed()
    }
}
