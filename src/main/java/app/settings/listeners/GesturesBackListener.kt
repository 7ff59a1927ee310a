/*
 * Click handler that passes any tap to the gestures screen's back-press handling.
 */
package app.settings.listeners

import android.view.View
import com.lemon.lime.settings.GesturesActivity

class GesturesBackListener(val activity: GesturesActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}
