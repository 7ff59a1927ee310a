/*
 * Dismisses the offer dialog, then starts the billing purchase flow for the premium product with
 * request code 10001, reporting the result to the shared purchase listener.
 */
package app.settings.listeners

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.billing.BillingHelper
import app.util.Utils.purchaseListener
import com.lemon.lime.settings.SettingsActivity

class PremiumPurchaseClickListener(private val activity: SettingsActivity, private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
        try {
            // The !! throws if iabHelper is null. A flow already in progress is caught and only
            // logged.
            activity.iabHelper!!.launchPurchaseFlow(activity, "lime.premium", 10001, purchaseListener, "myPurchaseToken")
        } catch (e: BillingHelper.IabAsyncInProgressException) {
            e.printStackTrace()
        }

    }
}
