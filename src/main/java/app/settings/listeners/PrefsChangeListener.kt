/*
 * Runs on each preference write from the customize screen.
 */
package app.settings.listeners

import android.app.backup.BackupManager
import android.content.SharedPreferences
import app.util.ThemeUtils
import com.lemon.lime.settings.CustomizeActivity

// Listens to preference changes
class PrefsChangeListener(val activity: CustomizeActivity) : SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, string: String) {
        // Tells the backup service that data changed, whichever key was written.
        BackupManager(activity).dataChanged()

        // A key containing "night_mode_color" recreates the screen, but only while night mode is
        // on. The new colour then takes effect at once.
        if (string.contains("night_mode_color"))
            if (ThemeUtils.isNightMode(activity)) activity.recreate()

        // Summaries are refreshed for every change, including one that just triggered recreate.
        activity.updateSummaries()
    }
}
