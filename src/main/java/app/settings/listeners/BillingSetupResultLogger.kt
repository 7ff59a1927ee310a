/*
 * Billing setup callback singleton. A result whose isSuccess is false is logged at error level
 * with the result concatenated into the message, and any other result gets a fixed debug message.
 */
package app.settings.listeners

import android.util.Log
import app.billing.BillingHelper
import app.billing.BillingResult

// Log billing initialization
object BillingSetupResultLogger : BillingHelper.OnIabSetupFinishedListener {
    override fun onIabSetupFinished(result: BillingResult) {
        if (!result.isSuccess)
            Log.e("com.lemon.lime", "In-app Billing setup failed: " + result)
        else
            Log.d("com.lemon.lime", "In-app Billing setup ok")
    }
}
