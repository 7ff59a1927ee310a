/*
 * Click handler for the purchase confirmation dialog. It closes the dialog and starts the billing
 * purchase flow for "lime.premium", with request code 10001 and the shared purchaseListener.
 */
package app.settings.listeners

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.billing.BillingHelper
import app.util.Utils.purchaseListener
import com.lemon.lime.settings.DonateActivity

class PurchaseClickListener(val activity: DonateActivity, val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {

        // Hide dialog anyway
        dialog.dismiss()

        try {
            val iabHelper = activity.iabHelper
            // The !! throws if the activity has no billing helper. That exception is not caught
            // below.
            iabHelper!!.launchPurchaseFlow(activity, "lime.premium", 10001,
                purchaseListener, "myPurchaseToken")
        } catch (e: BillingHelper.IabAsyncInProgressException) {
            e.printStackTrace()
        }
    }
}
