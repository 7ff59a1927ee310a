/*
 * Clears one kind of browsing data when a confirm dialog button is pressed, chosen by option, then
 * shows a bottom toast naming what was removed. Options 0 to 2 empty a dedicated preferences store
 * and also remove a matching key from the default shared preferences. Option 3 clears cookies, and
 * option 4 deletes the WebView database files and then clears the app cache. Any other option does
 * nothing.
 */
package app.settings.listeners

import android.content.DialogInterface
import android.preference.PreferenceManager
import android.view.Gravity
import android.widget.Toast
import app.util.Utils.clearCookies
import app.util.Utils.clearPreference
import app.util.Utils.showMessage
import com.lemon.lime.R
import com.lemon.lime.settings.BrowserSettingsActivity

class BrowserDataClearListener(private val activity: BrowserSettingsActivity, private val option: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {

        when (option) {

            0 -> {

                // History clears both the history store and the saved tabs store, plus the "link"
                // preference, so option 0 removes more than the history list.
                BrowserSettingsActivity.getHistory(activity).edit().clear().apply()
                BrowserSettingsActivity.getBrowserTabs(activity).edit().clear().apply()

                clearPreference(activity, "link")
                // apply updates memory at once but writes to disk in the background, so the toast
                // can appear before the edits are persisted.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("history").apply()

                val message = activity.resources.getString(R.string.all_history_deleted)
                showMessage(activity, null, message, Toast.LENGTH_SHORT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)

            }

            1 -> {

                activity.bookmarks.edit().clear().apply()
                PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("bookmarks").apply()

                val message = activity.resources.getString(R.string.all_bookmarks_deleted)
                showMessage(activity, null, message, Toast.LENGTH_SHORT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)

            }

            2 -> {

                BrowserSettingsActivity.getIcons(activity).edit().clear().apply()
                PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("store_icons").apply()

                val message = activity.resources.getString(R.string.all_icons_deleted)
                showMessage(activity, null, message, Toast.LENGTH_SHORT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)

            }

            3 -> {

                // Options 3 and 4 use Toast.LENGTH_LONG; the other options use the short length.
                clearCookies()

                val message = activity.resources.getString(R.string.all_cookies_deleted)
                showMessage(activity, null, message, Toast.LENGTH_LONG, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)

            }

            4 -> {

                // deleteDatabase returns false instead of failing when a file is absent, so a
                // missing database does not block the cache clear that follows.
                BrowserSettingsActivity.getContext(activity).deleteDatabase("webview.db")
                BrowserSettingsActivity.getContext(activity).deleteDatabase("webviewCache.db")

                BrowserSettingsActivity.clearAppCache(activity)

                val message = activity.resources.getString(R.string.cache_cleared)
                showMessage(activity, null, message, Toast.LENGTH_LONG, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)

            }
        }
    }
}
