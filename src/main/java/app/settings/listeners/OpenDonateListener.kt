/*
 * Click handler behind the buy-premium header on the customize screen. It starts the donate screen
 * from the updater's activity with a right-to-left slide.
 */
package app.settings.listeners

import android.content.Intent
import android.view.View
import com.lemon.lime.R
import com.lemon.lime.settings.DonateActivity

class OpenDonateListener(val updater: CustomizePremiumUpdater) : View.OnClickListener {
    override fun onClick(v: View?) {
        updater.activity.startActivity(Intent(updater.activity, DonateActivity::class.java))
        updater.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }
}
