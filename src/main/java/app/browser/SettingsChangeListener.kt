package app.browser

import android.app.backup.BackupManager
import android.content.SharedPreferences
import com.lemon.lime.FloatingWindow
import com.lemon.lime.R
import app.util.ThemeUtils

/**
 * Reacts to preference edits in the floating window and asks for a backup each time.
 */
class SettingsChangeListener(private val mActivity: FloatingWindow) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key : String?) {
        // Backup is requested before the key filter, so counter changes also trigger it.
        val manager = BackupManager(mActivity)
        manager.dataChanged()
        // A cleared store reports no key. Counter keys are skipped so count updates do no UI work.
        if (key == null) return
        if (!key.contains("history_count")
                && !key.contains("bookmarks_count")) {
            if (sharedPreferences === mActivity.history) {
                FloatingWindow.setupUrlBarOf(mActivity)
            }

            // Update the bookmark icon for the current page
            if (sharedPreferences === mActivity.bookmarks) {
                if (mActivity.getCurrentWebView() != null) {
                    if (mActivity.getCurrentWebView()!!.url != null) {
                        // The page is bookmarked when an entry ends with its URL, as when
                        // bookmarking.
                        if (mActivity.bookmarks.all.values.any { it.toString().endsWith("#keyandvalue#" + mActivity.getCurrentWebView()!!.url) }) {
                            mActivity.bookmarkButton.setImageResource(R.drawable.ic_bookmark)
                        } else {
                            mActivity.bookmarkButton.setImageResource(R.drawable.ic_bookmark_border)
                        }
                    } else {
                        mActivity.bookmarkButton.setImageResource(R.drawable.ic_bookmark_border)
                    }
                } else {
                    mActivity.bookmarkButton.setImageResource(R.drawable.ic_bookmark_border)
                }
            }
            // Tab and bookmark edits do not reload general preferences.
            if (sharedPreferences !== mActivity.browserTabs && sharedPreferences !== mActivity.bookmarks) {
                FloatingWindow.initPreferencesFor(mActivity)
            }
            if (key.contains("def_user_agent")) {
                mActivity.webSettings.userAgentString = ThemeUtils.getUserAgent(mActivity)
            }
            if (key.contains("font_size")) {
                // Text zoom is taken from tabIndex.
                mActivity.webSettings.textZoom = mActivity.tabIndex
            }

        }
    }
}
