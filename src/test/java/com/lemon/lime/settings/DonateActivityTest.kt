/*
 * Tests the donate screen with no billing service available. The status reads lite, every purchase
 * button logs a failure, the info menu opens its text, and a restart keeps only one billing
 * binding once the store resolves. Purchase failures are read from the log under the
 * com.lemon.lime tag instead of from the UI.
 */
package com.lemon.lime.settings

import android.content.Intent
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lemon.lime.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DonateActivityTest {
    /**
     * Collects the messages of log entries under the app's tag that begin with "Purchase failed",
     * in logged order.
     */
    private fun failures() = ShadowLog.getLogsForTag("com.lemon.lime").filter { it.msg.startsWith("Purchase failed") }.map { it.msg }

    @Test
    fun liteStatusPurchasesUnavailableInfoPopup() {
        val donate = Robolectric.buildActivity(DonateActivity::class.java).setup().get()
        // The status text is checked after the clock has advanced 100 ms.
        shadowOf(donate.mainLooper).idleFor(Duration.ofMillis(100))
        assertEquals(donate.getString(R.string.lite), donate.findViewById<TextView>(R.id.status).text)

        // The header's buy button opens a popup, and the popup's own buy button both closes it and
        // starts a purchase.
        donate.findViewById<View>(R.id.buy_premium_btn).performClick()
        val popup = ShadowDialog.getLatestDialog() as AlertDialog
        popup.findViewById<View>(R.id.buy_premium_btn)!!.performClick()
        assertFalse(popup.isShowing)
        for (id in listOf(R.id.ice_tea_btn, R.id.mojito_btn, R.id.chicken_box_btn)) donate.findViewById<View>(id).performClick()
        val failed = failures()
        // Four failures are expected: the popup's purchase plus the three buttons. No billing
        // intent is registered in this test, so each must report Billing unavailable.
        assertEquals(4, failed.size)
        assertTrue(failed.all { it.contains("Billing unavailable") })

        shadowOf(donate).clickMenuItem(R.id.info)
        val info = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(info.isShowing)
        val shown = ArrayList<View>()
        // The info dialog must show the donate_info text exactly once.
        info.window!!.decorView.findViewsWithText(shown, donate.getString(R.string.donate_info), View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, shown.size)
    }

    // With the store installed each start binds its billing service; a restart releases the earlier one.
    @Test
    fun restartReleasesEarlierBillingService() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), ResolveInfo())
        // One full stop and restart cycle must leave a single bound connection.
        Robolectric.buildActivity(DonateActivity::class.java).setup().pause().stop().restart().resume()
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
    }
}
