/*
 * Opens a history entry in the main browser screen when it is tapped.
 */
package app.settings.listeners

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.AdapterView
import app.util.ThemeUtils
import app.util.Utils.splitKeyValue
import com.lemon.lime.MainActivity
import com.lemon.lime.R
import com.lemon.lime.settings.HistoryActivity

class HistoryItemClickListener(val activity: HistoryActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Each list item must be a String holding a key and a value. Any other item type makes
        // this cast throw.
        val selectedFromList = parent.getItemAtPosition(position) as String
        // Takes the second part of the split, so an entry that splits into fewer than two parts
        // throws. The URL is also stored on the activity.
        activity.url = splitKeyValue(selectedFromList)[1]

        val intent = Intent(activity, MainActivity::class.java).setData(Uri.parse(activity.url))
        // With tabs-in-recents enabled, the intent gets MULTIPLE_TASK and NEW_DOCUMENT, so the
        // page opens as its own task.
        if (ThemeUtils.isTabsInRecents(activity)) intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        activity.startActivity(intent)
        // Must run right after startActivity for the slide animation to apply to that transition.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }
}
