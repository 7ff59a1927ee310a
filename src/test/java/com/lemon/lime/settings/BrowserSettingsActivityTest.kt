/*
 * Tests the browser settings screen against the default shared preferences. It covers summaries
 * that mirror stored values, the five clear actions with their confirm dialogs, and the ad-block
 * hosts, whitelist and premium header rows. Each test opens the screen through open() and then
 * writes preferences or seeds stores, cookies and a cache file before reading the results back.
 */
package com.lemon.lime.settings

import android.content.Context
import android.content.DialogInterface
import android.os.Environment
import android.preference.PreferenceManager
import android.view.View
import android.webkit.CookieManager
import androidx.appcompat.app.AlertDialog
import com.lemon.lime.R
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BrowserSettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    private fun open() = Robolectric.buildActivity(BrowserSettingsActivity::class.java).setup().get()

    @Test
    fun summariesFollowSettings() {
        // Value and label arrays are aligned by index, so storing the value at index 2 must show
        // the label at index 2 as the summary.
        val agents = app.resources.getStringArray(R.array.def_user_agent_values)
        prefs.edit().putString("def_home_page", "https://lime.example/")
                .putString("def_suggestion_provider", "yahoo").putString("def_user_agent", agents[2]).commit()
        val browser = open()
        assertEquals("https://lime.example/", browser.findPreference("def_home_page").summary)
        // def_search_engine has not been written, so its summary shows the default, Google.
        assertEquals("Google", browser.findPreference("def_search_engine").summary)
        assertEquals("Yahoo", browser.findPreference("def_suggestion_provider").summary)
        assertEquals(app.resources.getStringArray(R.array.def_user_agents)[2], browser.findPreference("def_user_agent").summary)
        // This write happens after the screen is open. The Bing summary shows that summaries
        // follow later changes, not only the values present at start.
        prefs.edit().putString("def_search_engine", "https://www.bing.com/search?q=").commit()
        assertEquals("Bing", browser.findPreference("def_search_engine").summary)
    }

    // Each clear action, after its confirm dialog, wipes its own store and leaves the others.
    @Test
    fun eachClearActionWipesOnlyItsOwnStore() {
        val url = "https://lime.example/"
        val stores = listOf("history", "browser_tabs", "bookmarks", "store_icons")
        val cache = File(app.cacheDir, "page")
        // Lists which of the six stores still hold data, in the same order as all: a
        // shared-preference store counts if it has any entry, cookies count if the URL has a
        // cookie, and the cache counts if the file exists.
        val left = { ->
            stores.filter { app.getSharedPreferences(it, Context.MODE_PRIVATE).all.isNotEmpty() } +
                    listOfNotNull(CookieManager.getInstance().getCookie(url)?.let { "cookies" }, if (cache.exists()) "cache" else null)
        }
        val all = stores + listOf("cookies", "cache")
        // clear_history wipes both history and browser_tabs. Every other action wipes exactly one
        // store.
        val cases = listOf("clear_history" to listOf("history", "browser_tabs"), "clear_bookmarks" to listOf("bookmarks"),
                "clear_icons" to listOf("store_icons"), "clear_cookies" to listOf("cookies"), "clear_cache" to listOf("cache"))
        // Messages are matched to cases by index.
        val messages = listOf(R.string.all_history_deleted, R.string.all_bookmarks_deleted, R.string.all_icons_deleted,
                R.string.all_cookies_deleted, R.string.cache_cleared)
        val browser = open()
        for ((i, case) in cases.withIndex()) {
            // Every store, the cookie and the cache file are reseeded before each case, so each
            // case starts with all six present.
            for (s in stores) app.getSharedPreferences(s, Context.MODE_PRIVATE).edit().putString("1", "x#keyandvalue#$url").commit()
            CookieManager.getInstance().setCookie(url, "a=b")
            cache.writeText("c")
            val pref = browser.findPreference(case.first)
            pref.onPreferenceClickListener.onPreferenceClick(pref)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // Opening the dialog alone must clear nothing.
            assertEquals(all, left())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
            // After confirming, exactly the case's own stores are gone. For clear_history, left()
            // must equal bookmarks, store_icons, cookies and cache. The action key is the
            // assertion message.
            assertEquals(case.first, all - case.second, left())
            assertEquals(app.getString(messages[i]), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun updateHostsWhitelistAndPremiumHeader() {
        // With adblock on, the update_hosts preference must be enabled.
        prefs.edit().putBoolean("adblock", true).commit()
        val hosts = File(Environment.getExternalStorageDirectory(), "lime/adBlock/hosts.txt")
        hosts.parentFile!!.mkdirs()
        hosts.writeText("0.0.0.0 ads.example\n")
        val browser = open()
        val update = browser.findPreference("update_hosts")
        assertTrue(update.isEnabled)
        // Clicking update must delete the existing hosts file.
        update.onPreferenceClickListener.onPreferenceClick(update)
        assertFalse(hosts.exists())

        // Advancing the clock 100 ms lets delayed work run before the header count is checked.
        shadowOf(browser.mainLooper).idleFor(Duration.ofMillis(100))
        assertEquals(1, browser.listView.headerViewsCount)
        val rows = browser.listView.adapter
        // The whitelist row is found by identity in the list's adapter, not at a fixed index, so
        // the added header cannot shift the position being clicked.
        val whitelist = (0 until rows.count).first { rows.getItem(it) === browser.findPreference("whitelist") }
        browser.listView.performItemClick(null, whitelist, whitelist.toLong())
        assertEquals(WhitelistActivity::class.java.name, shadowOf(browser).nextStartedActivity.component!!.className)
        // The whitelist click must start exactly one activity.
        assertNull(shadowOf(browser).nextStartedActivity)
        browser.findViewById<View>(R.id.buy_premium_btn).performClick()
        assertEquals(DonateActivity::class.java.name, shadowOf(browser).nextStartedActivity.component!!.className)
    }
}
