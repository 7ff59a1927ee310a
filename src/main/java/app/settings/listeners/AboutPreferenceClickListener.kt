/*
 * Counts taps on a preference through the activity's stored tap count and triggers the easter egg
 * when the count reaches five.
 */
package app.settings.listeners

import android.preference.Preference
import com.lemon.lime.settings.AboutActivity

class AboutPreferenceClickListener(private val activity: AboutActivity) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        AboutActivity.setTapCount(activity, AboutActivity.getTapCount(activity) + 1)
        if (AboutActivity.getTapCount(activity) == 5) {
            AboutActivity.triggerEasterEgg(activity)
            // Resetting to zero restarts the cycle, so the easter egg fires again on the tenth
            // tap. Returning false below leaves the click unconsumed.
            AboutActivity.setTapCount(activity, 0)
        }
        return false
    }
}
