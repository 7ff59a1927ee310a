/*
 * Tests the look settings screen. Summaries track the default shared preferences, a night colour
 * change under night mode recreates the screen, the billing service connection is released over
 * the lifecycle, and the premium header leads to Donate. The controller from buildActivity is kept
 * where the test must see whether the activity instance was replaced or must step it through
 * lifecycle states.
 */
package com.lemon.lime.settings

import android.content.Intent
import android.content.pm.ResolveInfo
import android.preference.PreferenceManager
import android.view.View
import com.lemon.lime.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CustomizeActivityTest {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun summariesFollowSettingsAndColourChangeRecreates() {
        prefs.edit().putString("night_mode_color", "amoled").putString("tab_switcher", "tabs_in_recents").commit()
        val controller = Robolectric.buildActivity(CustomizeActivity::class.java).setup()
        val customize = controller.get()
        assertEquals(customize.getString(R.string.amoled), customize.findPreference("night_mode_color").summary)
        assertEquals(customize.getString(R.string.tabs_in_recents), customize.findPreference("tab_switcher").summary)
        // font_size has not been written, so its summary shows normal_.
        assertEquals(customize.getString(R.string.normal_), customize.findPreference("font_size").summary)
        // These writes come after setup. The summaries changing to large_ for "150" and to
        // carousel shows they follow later changes.
        prefs.edit().putString("font_size", "150").putString("tab_switcher_animation", "carousel").commit()
        assertEquals(customize.getString(R.string.large_), customize.findPreference("font_size").summary)
        assertEquals(customize.getString(R.string.carousel), customize.findPreference("tab_switcher_animation").summary)

        // Without night mode a colour change only updates the summary; with it the screen is recreated.
        prefs.edit().putString("night_mode_color", "material_dark").commit()
        ShadowLooper.idleMainLooper()
        // Without night mode the controller still holds the same instance, so no recreation
        // happened.
        assertSame(customize, controller.get())
        assertEquals(customize.getString(R.string.material_dark), customize.findPreference("night_mode_color").summary)
        // night_mode is committed before the colour changes, so the colour change is the one that
        // sees night mode on.
        prefs.edit().putBoolean("night_mode", true).commit()
        prefs.edit().putString("night_mode_color", "amoled").commit()
        ShadowLooper.idleMainLooper()
        // The controller now holds a new instance, which shows the screen was recreated.
        assertNotSame(customize, controller.get())
    }

    // With the store installed each start binds its billing service; a restart and back release it.
    @Test
    fun billingServiceReleasedOnRestartAndBack() {
        val app = RuntimeEnvironment.getApplication()
        // Registering a resolvable billing bind intent for the store package lets the screen's
        // service binding find a target.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), ResolveInfo())
        val controller = Robolectric.buildActivity(CustomizeActivity::class.java).setup()
        // After one full stop and restart, only one binding may remain, so the restart must
        // release the binding from the first start.
        controller.pause().stop().restart().resume()
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
        // finish comes before destroy, so the screen is torn down as leaving. Afterwards no
        // binding may remain.
        controller.get().finish()
        controller.pause().stop().destroy()
        assertEquals(0, shadowOf(app).boundServiceConnections.size)
    }

    @Test
    fun buyPremiumHeaderLeadsToDonate() {
        val customize = Robolectric.buildActivity(CustomizeActivity::class.java).setup().get()
        // The header appears only after the clock is advanced 100 ms.
        shadowOf(customize.mainLooper).idleFor(Duration.ofMillis(100))
        assertEquals(1, customize.listView.headerViewsCount)
        // In this state, with the header shown, night_mode_color is disabled.
        assertEquals(false, customize.findPreference("night_mode_color").isEnabled)
        customize.findViewById<View>(R.id.buy_premium_btn).performClick()
        assertEquals(DonateActivity::class.java.name, shadowOf(customize).nextStartedActivity.component!!.className)
    }
}
