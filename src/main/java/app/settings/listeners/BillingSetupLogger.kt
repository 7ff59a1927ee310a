/*
 * Receives the outcome of billing setup and logs it: a failure goes to the error log with the
 * result's text, and success gets a short debug line.
 */
package app.settings.listeners

import android.util.Log
import app.billing.BillingHelper
import app.billing.BillingResult

object BillingSetupLogger : BillingHelper.OnIabSetupFinishedListener {

    override fun onIabSetupFinished(result: BillingResult) {
        if (!result.isSuccess)
            Log.e("com.lemon.lime", "In-app Billing setup failed: $result")
        else
            Log.d("com.lemon.lime", "In-app Billing setup ok")
    }
}
