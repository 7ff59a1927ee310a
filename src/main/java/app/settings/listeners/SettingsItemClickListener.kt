/*
 * Routes a tap in the settings list to a screen by matching the tapped text against a fixed array
 * of labels. The label's index in that array chooses the target, so routing does not depend on
 * where the row sits in the shown list. The search bar is hidden before any routing.
 */
package app.settings.listeners

import android.view.View
import android.widget.AdapterView
import app.util.Utils.isInRange
import com.lemon.lime.settings.SettingsActivity

class SettingsItemClickListener(private val activity: SettingsActivity, private val items: Array<String>) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        SettingsActivity.runHideSearchBar(activity)
        val item = parent.getItemAtPosition(position) as String
        // The index stays -1 when the label is not found, which matches no branch, so the tap only
        // hides the search bar. With duplicate labels, the first match wins.
        var itemPosition = -1

        for (i in items.indices) {
            if (items[i] == item) {
                itemPosition = i
                break
            }
        }

        if (itemPosition == 0) {
            SettingsActivity.runOpenHistory(activity)
        } else if (itemPosition == 1) {
            SettingsActivity.runOpenBookmarks(activity)
        } else if (isInRange(itemPosition, 2, 14)) {
            SettingsActivity.runOpenCustomize(activity)
        } else if (isInRange(itemPosition, 15, 36)) {
            SettingsActivity.runOpenBrowserSettings(activity)
        } else if (itemPosition == 37) {
            SettingsActivity.runOpenGestures(activity)
        } else if (isInRange(itemPosition, 38, 41)) {
            SettingsActivity.runOpenBackupRestore(activity)
        } else if (itemPosition == 42) {
            SettingsActivity.runShareApp(activity)
        } else if (itemPosition == 43) {
            SettingsActivity.runOpenDonate(activity)
        } else if (itemPosition == 44) {
            SettingsActivity.runSendBugReport(activity)
        } else if (isInRange(itemPosition, 45, 53)) {
            SettingsActivity.runOpenAbout(activity)
        }
    }
}
