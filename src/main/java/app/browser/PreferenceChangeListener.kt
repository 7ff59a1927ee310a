/*
 * Updates MainActivity's UI when an entry changes in any SharedPreferences store this listener is
 * registered on. The store is checked first: history changes refresh suggestions and bookmark
 * changes update the bookmark state. The key then chooses the action. Font size, night mode or
 * AMOLED, and coloured system bars each have their own path. A javascript key recreates the
 * activity. Any other key marks backup data as changed, re-applies settings for stores other than
 * tabs, history and bookmarks, and updates the toolbar and layout.
 */
package app.browser

import android.app.backup.BackupManager
import android.content.SharedPreferences
import app.util.ThemeUtils
import app.util.Utils.containsAny
import app.util.Utils.isTablet
import com.lemon.lime.MainActivity

class PreferenceChangeListener(private val activity: MainActivity) : SharedPreferences.OnSharedPreferenceChangeListener
{
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // The stores are compared by reference (===), so the listener only reacts to the same
        // instances the activity holds.
        if (sharedPreferences === activity.historyPrefs) {
            MainActivity.refreshSuggestions(activity)
        }
        if (sharedPreferences === MainActivity.getBookmarks(activity)) {
            MainActivity.updateBookmarkState(activity)
        }
        // A cleared store (history or bookmarks deleted in the settings) reports no key.
        if (key == null) return
        if (key.contains("font_size")) {
            MainActivity.applySettings(activity)
            activity.currentWebView?.reload()
        }
        if (key.contains("night_mode") || key.contains("amoled")) {
            MainActivity.applyBarColors(activity)
            MainActivity.applyNightMode(activity)
        }
        if (key == "colored_sysbars") {
            MainActivity.applyBarColors(activity)
        }
        // Keys handled above, and the history and bookmark count keys, skip the recreate, backup
        // and layout steps.
        if (!containsAny(key, "colored_sysbars", "font_size", "night_mode",
                        "amoled", "history_count", "bookmarks_count")) {
            if (containsAny(key, "javascript")) {
                // recreate() rebuilds the whole activity, so the rest of this branch is not needed
                // for javascript keys.
                activity.recreate()
            } else {
                BackupManager(activity).dataChanged()
                if (sharedPreferences !== activity.tabPrefs &&
                        sharedPreferences !== activity.historyPrefs &&
                        sharedPreferences !== MainActivity.getBookmarks(activity)) {
                    MainActivity.applySettings(activity)
                }
                if (key.contains("def_user_agent")) {
                    MainActivity.getWebSettings(activity).userAgentString = ThemeUtils.getUserAgent(activity)
                }
                if (key.contains("toolbar_bottom")) {
                    MainActivity.applyToolbarPosition(activity)
                    MainActivity.applyTabSwitcher(activity)
                }
                // updateLayout(true) runs when tablet mode is on, or when it is off but the device
                // is a tablet.
                if (!ThemeUtils.isTabletMode(activity)) {
                    if (isTablet(activity)) {
                        activity.updateLayout(true)
                    }
                } else {
                    activity.updateLayout(true)
                }
                if (key.contains("tab_switcher")) {
                    MainActivity.applyTabSwitcher(activity)
                }
            }
        }
    }
}
