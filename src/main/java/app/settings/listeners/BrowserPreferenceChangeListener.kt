/*
 * Asks the activity to refresh its preference summaries on any shared preference change, whatever
 * the store or key, including a null key.
 */
package app.settings.listeners

import android.content.SharedPreferences
import com.lemon.lime.settings.BrowserSettingsActivity

class BrowserPreferenceChangeListener(private val activity: BrowserSettingsActivity) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, s: String?) {
        BrowserSettingsActivity.refreshSummariesFor(activity)
    }
}
