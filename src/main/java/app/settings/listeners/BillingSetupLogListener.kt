package app.settings.listeners

import android.util.Log
import app.billing.BillingHelper
import app.billing.BillingResult

/**
 * A listener that signals when the setup of the IAB helper finishes.
 */
object BillingSetupLogListener : BillingHelper.OnIabSetupFinishedListener {
    override fun onIabSetupFinished(result: BillingResult) {
        if (!result.isSuccess) {
            Log.e("com.lemon.lime", "In-app Billing setup failed: $result")
        } else {
            Log.d("com.lemon.lime", "In-app Billing setup ok")
        }
    }
}
