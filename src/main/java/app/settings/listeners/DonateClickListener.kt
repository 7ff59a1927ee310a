/*
 * Opens the donate screen using the activity held by the premium updater, with a slide from the
 * right in place of the default transition.
 */
package app.settings.listeners

import android.content.Intent
import android.view.View
import com.lemon.lime.R
import com.lemon.lime.settings.DonateActivity

class DonateClickListener(private val browserPremiumUpdater: BrowserPremiumUpdater) : View.OnClickListener {
    override fun onClick(v: View) {

        val activity = browserPremiumUpdater.activity

        val intent = Intent(activity, DonateActivity::class.java)
        activity.startActivity(intent)
        // This call is placed right after startActivity so that the slide animation applies to
        // this launch.
        browserPremiumUpdater.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }
}
