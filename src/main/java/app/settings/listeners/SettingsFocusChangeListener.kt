/*
 * Hides the settings search bar when the watched view loses focus; gaining focus does nothing.
 */
package app.settings.listeners

import android.view.View
import com.lemon.lime.settings.SettingsActivity

class SettingsFocusChangeListener(private val activity: SettingsActivity) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            SettingsActivity.runHideSearchBar(activity)
        }
    }

}
