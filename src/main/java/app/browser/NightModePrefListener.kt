/*
 * Reapplies the reader's theme whenever the night_mode preference changes; changes to any other
 * key are ignored.
 */
package app.browser

import android.content.SharedPreferences
import com.lemon.lime.ReaderActivity

class NightModePrefListener constructor(private val mActivity: ReaderActivity) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(sharedPrefs: SharedPreferences?, key: String?) {
        if (key == "night_mode") {
            ReaderActivity.reapplyTheme(mActivity)
        }
    }
}
