/*
 * Click handler that forwards any tap on its view to the customize screen's back-press handling.
 */
package app.settings.listeners

import android.view.View
import com.lemon.lime.settings.CustomizeActivity

class BackButtonListener(val activity: CustomizeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}
