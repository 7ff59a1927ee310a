/*
 * Reacts to changes in the floating window's preference stores. Every change first tells the
 * backup manager that data changed. Unless the key is a history or bookmark counter, it then:
 * rebuilds the URL bar for history changes; refreshes the bookmark icon for bookmark changes;
 * reloads preferences for stores other than tabs and bookmarks; and pushes the user agent or text
 * zoom into the web settings when those keys change.
 */
package app.browser

import android.app.backup.BackupManager
import android.content.SharedPreferences
import com.lemon.lime.FloatingWindow
import com.lemon.lime.R
import app.util.ThemeUtils

class SettingsChangeListener(private val window: FloatingWindow) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key : String?) {
        val manager = BackupManager(window)
        manager.dataChanged()
        // A cleared store reports no key. Counter keys are skipped so count updates do no UI work.
        if (key == null) return
        if (!key.contains("history_count")
                && !key.contains("bookmarks_count")) {
            // Stores are told apart by identity against the window's own instances.
            if (sharedPreferences === window.history) {
                FloatingWindow.setupUrlBarOf(window)
            }

            // Update the bookmark icon for the current page
            if (sharedPreferences === window.bookmarks) {
                // With no web view or no URL, the icon shows the page as not bookmarked.
                if (window.getCurrentWebView() != null) {
                    if (window.getCurrentWebView()!!.url != null) {
                        // The page is bookmarked when an entry ends with its URL, as when
                        // bookmarking.
                        if (window.bookmarks.all.values.any { it.toString().endsWith("#keyandvalue#" + window.getCurrentWebView()!!.url) }) {
                            window.bookmarkButton.setImageResource(R.drawable.ic_bookmark)
                        } else {
                            window.bookmarkButton.setImageResource(R.drawable.ic_bookmark_border)
                        }
                    } else {
                        window.bookmarkButton.setImageResource(R.drawable.ic_bookmark_border)
                    }
                } else {
                    window.bookmarkButton.setImageResource(R.drawable.ic_bookmark_border)
                }
            }
            if (sharedPreferences !== window.browserTabs && sharedPreferences !== window.bookmarks) {
                FloatingWindow.initPreferencesFor(window)
            }
            // Keys are matched by substring, so any key containing def_user_agent or font_size
            // triggers the update.
            if (key.contains("def_user_agent")) {
                window.webSettings.userAgentString = ThemeUtils.getUserAgent(window)
            }
            if (key.contains("font_size")) {
                window.webSettings.textZoom = window.textZoom
            }

        }
    }
}
