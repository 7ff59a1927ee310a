/*
 * Runnable that matches the customize screen to premium status, using hasPremium with the
 * activity's iabHelper. Premium users get every key in prefKeys enabled. Other users get a
 * buy-premium header on the list, whose button opens the donate screen through OpenDonateListener.
 */
package app.settings.listeners

import android.preference.Preference
import android.view.View
import android.view.ViewGroup
import app.util.Utils.hasPremium
import com.lemon.lime.R
import com.lemon.lime.settings.CustomizeActivity

class CustomizePremiumUpdater(val activity: CustomizeActivity) : Runnable {

    override fun run() {
        val hasPremium = hasPremium(activity, activity.iabHelper)

        if (hasPremium) {

            for (key in activity.prefKeys) {
                // The declared non-null type makes a key with no matching preference throw at this
                // point.
                val preference: Preference = activity.findPreference(key)
                preference.isEnabled = true
            }
        } else {
            // Not attached during inflation. It is added only as a list header, once for each run.
            val header = activity.layoutInflater.inflate(R.layout.buy_premium, activity.listView, false) as ViewGroup
            header.findViewById<View>(R.id.buy_premium_btn).setOnClickListener(OpenDonateListener(this))
            activity.listView.addHeaderView(header)
        }
    }
}
