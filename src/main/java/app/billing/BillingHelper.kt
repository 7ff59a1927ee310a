package app.billing

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

/**
 * The in-app billing helper. It binds the store's billing service by intent where the store is
 * installed; the store is another app, not built here, and this app holds neither its interface
 * nor a key (Utils.publicKey), so setup always reports billing unavailable and every purchase
 * fails to its listener.
 */
class BillingHelper(private val context: Context, publicKey: String?) {

    interface OnIabSetupFinishedListener {
        fun onIabSetupFinished(result: BillingResult)
    }

    interface OnIabPurchaseFinishedListener {
        fun onIabPurchaseFinished(result: BillingResult)
    }

    /**
     * Callers catch it for a request made while another runs; no request runs here, so none is
     * thrown.
     */
    class IabAsyncInProgressException : Exception()

    /**
     * Both callbacks do nothing; the object exists so bindService and unbindService are given the
     * same connection.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}
        override fun onServiceDisconnected(name: ComponentName?) {}
    }
    private var bound = false

    fun startSetup(listener: OnIabSetupFinishedListener) {
        val intent = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
        if (context.packageManager.resolveService(intent, 0) != null)
            // bound keeps bindService's result, so dispose unbinds only a binding that was
            // actually made.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        // Reported whether or not the bind succeeded, and before any connection callback could
        // arrive.
        listener.onIabSetupFinished(BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."))
    }

    @Throws(IabAsyncInProgressException::class)
    fun launchPurchaseFlow(activity: Activity, sku: String, requestCode: Int, listener: OnIabPurchaseFinishedListener, payload: String) {
        // The listener is called at once, before this returns; nothing is launched and no activity
        // result follows.
        listener.onIabPurchaseFinished(BillingResult(BILLING_UNAVAILABLE, "Billing unavailable, $sku not purchased."))
    }

    /**
     * No purchase flow is ever started, so no activity result is this helper's.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    fun dispose() {
        if (bound) context.unbindService(connection)
        // Reset so a second dispose does nothing.
        bound = false
    }

    companion object {
        // The store's response code for "billing unavailable".
        private const val BILLING_UNAVAILABLE = 3
    }
}
