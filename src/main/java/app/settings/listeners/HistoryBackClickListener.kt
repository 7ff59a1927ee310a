/*
 * Forwards a view click to the history activity's back handling, as if back were pressed.
 */
package app.settings.listeners

import android.view.View
import com.lemon.lime.settings.HistoryActivity

class HistoryBackClickListener(private val activity: HistoryActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.onBackPressed()
    }

}
