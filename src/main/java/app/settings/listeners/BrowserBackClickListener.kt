/*
 * Forwards a view click to the browser settings activity's back handling, as if back were pressed.
 */
package app.settings.listeners

import android.view.View
import com.lemon.lime.settings.BrowserSettingsActivity

class BrowserBackClickListener(private val activity: BrowserSettingsActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.onBackPressed()
    }

}
