package app.settings.listeners

import android.view.View
import android.widget.AdapterView
import com.lemon.lime.settings.HistoryActivity

/**
 * Removes the pressed entry from its store (history or bookmarks), then reloads the list from it.
 */
class ItemLongClickListener(private val activity: HistoryActivity) : AdapterView.OnItemLongClickListener {

    /**
     * With 5 keys, row 0 removes keys[4] and row 4 removes keys[0].
     */
    override fun onItemLongClick(parent: AdapterView<*>, view: View?, position: Int, id: Long): Boolean {
        // The list shows the sorted keys' entries newest first, so row 0 is the last key.
        activity.history.edit().remove(activity.keys[activity.keys.size - 1 - position]).apply()
        activity.loadHistory()
        // True consumes the long press, so no item click follows.
        return true
    }
}
