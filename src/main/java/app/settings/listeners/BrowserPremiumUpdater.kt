/*
 * Runnable that adjusts the browser settings screen to the user's premium status, as reported by
 * hasPremium with the activity's billing helper. With premium, it enables every preference listed
 * by getPrefKeys and sets the custom user-agent entry's enabled state. Without premium, it puts a
 * buy-premium header above the settings list, whose button is handled by DonateClickListener.
 */
package app.settings.listeners

import android.preference.Preference
import android.view.View
import android.view.ViewGroup
import app.util.ThemeUtils
import app.util.Utils.hasPremium
import com.lemon.lime.R
import com.lemon.lime.settings.BrowserSettingsActivity

class BrowserPremiumUpdater(val activity: BrowserSettingsActivity) : Runnable {
    override fun run() {
        val hasPremium = hasPremium(activity, BrowserSettingsActivity.getBillingHelper(activity))
        if (hasPremium) {
            // Enabled only while the stored user agent contains "Custom". The !! throws if
            // getUserAgent returns null.
            BrowserSettingsActivity.getCustomUserAgent(activity).isEnabled = ThemeUtils.getUserAgent(activity)!!.contains("Custom")
            for (key in BrowserSettingsActivity.getPrefKeys(activity)) {
                // The non-null declared type makes any key with no matching preference throw here.
                val preference: Preference = activity.findPreference(key)
                preference.isEnabled = true
            }
        } else {
            // Inflated with attachToRoot false, so it gets the list's layout params but is
            // attached only by addHeaderView below. Each run adds one more header.
            var header = activity.layoutInflater.inflate(R.layout.buy_premium, activity.listView, false) as ViewGroup
            header.findViewById<View>(R.id.buy_premium_btn).setOnClickListener(DonateClickListener(this))
            activity.listView.addHeaderView(header)
        }
    }
}
