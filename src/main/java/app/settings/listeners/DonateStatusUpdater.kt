/*
 * Runnable that shows the user's status on the donate screen from hasPremium with the activity's
 * iabHelper.
 */
package app.settings.listeners

import android.graphics.PorterDuff
import android.widget.Button
import android.widget.TextView
import app.util.Utils.hasPremium
import com.lemon.lime.R
import com.lemon.lime.settings.DonateActivity

// Shows the premium status on the donate screen
class DonateStatusUpdater(val activity: DonateActivity) : Runnable{
    override fun run() {
        try {
            val hasPremium = hasPremium(activity, activity.iabHelper)

            // If user already has premium - disable button
            if (!hasPremium) {
                // Non-premium branch: the status text is set to the lite label in red, and the buy
                // button is left untouched.
                activity.findViewById<TextView>(R.id.status).setTextColor(activity.resources.getColor(R.color.red))
                activity.findViewById<TextView>(R.id.status).text = activity.getString(R.string.lite)
            } else {
                // Premium branch: the buy button stops taking clicks, drops to half opacity and
                // has its background multiplied by the menu_item colour, so it looks inactive. The
                // status then shows the premium label.
                activity.findViewById<Button>(R.id.buy_premium_btn).isClickable = false
                activity.findViewById<Button>(R.id.buy_premium_btn).alpha = 0.5f
                // The MULTIPLY filter darkens the existing background rather than replacing it. A
                // button with no background would throw here.
                activity.findViewById<Button>(R.id.buy_premium_btn).background.setColorFilter(activity.resources.getColor(R.color.menu_item), PorterDuff.Mode.MULTIPLY)
                activity.findViewById<TextView>(R.id.status).setTextColor(activity.resources.getColor(R.color.just_a_color_2))
                activity.findViewById<TextView>(R.id.status).text = activity.getString(R.string.premium)
            }
        } catch (e: Exception) {
            // Any failure, such as a missing view or a billing error, is only printed. The screen
            // keeps whatever state it had reached.
            e.printStackTrace()
        }
    }
}
