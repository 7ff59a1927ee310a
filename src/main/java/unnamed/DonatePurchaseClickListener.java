/*
 * Click handler for a donation screen whose action code picks the step. Code 0 opens the app's
 * store listing through an ACTION_VIEW intent, and code 1 shows the activity's premium dialog.
 * Codes 2 to 4 each start an in-app purchase of one product through the activity's BillingHelper,
 * all with request code 10001 and the listener from Utils.getPurchaseListener. A missing helper or
 * an unknown code ends in a NullPointerException.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.billing.BillingHelper;
import app.util.Utils;

import com.lemon.lime.settings.DonateActivity;
import kotlin.jvm.internal.Intrinsics;

public final class DonatePurchaseClickListener implements View.OnClickListener {
    // Selects which click handler runs.
    public final int action;
    /**
     * Always cast to DonateActivity, which both starts the store intent and supplies the billing
     * helper.
     */
    public final Object target;

    public DonatePurchaseClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                Intent intent = new Intent("android.intent.action.VIEW");
                // startActivity throws ActivityNotFoundException when nothing on the device can
                // open this URL, and that exception is not caught here.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID"));
                ((DonateActivity) target).startActivity(intent);
            }
            return;
            case 1: {
                DonateActivity.showPremiumDialog((DonateActivity) target);
            }
            return;
            case 2: {
                // Only BillingHelper.IabAsyncInProgressException is caught and printed; any other
                // exception from the purchase call, including the NullPointerException below,
                // leaves onClick.
                try {
                    DonateActivity activity = (DonateActivity) target;
                    BillingHelper iabHelper = DonateActivity.getIabHelper(activity);
                    if (iabHelper != null) {
                        // Arguments are the product id, request code 10001, the shared purchase
                        // listener and a fixed token string.
                        iabHelper.launchPurchaseFlow((DonateActivity) target, "ice_tea", 10001, Utils.getPurchaseListener(), "myIceTeaPurchaseToken");
                    } else {
                        // throwNpe throws a NullPointerException, so the throw null after it is
                        // never reached.
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } catch (BillingHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
            return;
            case 3: {
                try {
                    DonateActivity activity = (DonateActivity) target;
                    BillingHelper iabHelper = DonateActivity.getIabHelper(activity);
                    if (iabHelper != null) {
                        // Same flow as case 2, differing only in product id and token string.
                        iabHelper.launchPurchaseFlow((DonateActivity) target, "kebab", 10001, Utils.getPurchaseListener(), "myKebabPurchaseToken");
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } catch (BillingHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
            return;
            case 4: {
                try {
                    DonateActivity activity = (DonateActivity) target;
                    BillingHelper iabHelper = DonateActivity.getIabHelper(activity);
                    if (iabHelper != null) {
                        // Differs from case 3 only in the product id; the token string is the
                        // same.
                        iabHelper.launchPurchaseFlow((DonateActivity) target, "chicken_box", 10001, Utils.getPurchaseListener(), "myKebabPurchaseToken");
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                } catch (BillingHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
            return;
            default:
                throw null;
        }
    }
}
