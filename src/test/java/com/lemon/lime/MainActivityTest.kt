/*
 * Robolectric tests that drive MainActivity through its real views, clicks, keys and touch events,
 * then check the WebView shadow, the preference stores, dialogs and the intents or services the
 * activity starts. The two shadows in @Config make favicon work a no-op and record the find and
 * stop calls that the stock WebView shadow drops. Each test builds its own activity through
 * launch, which writes needs_intro first because the activity reads it during setup. The helpers
 * then act as a user would, and idle advances the main looper so posted work, popups and dialogs
 * catch up before assertions read them.
 */
package com.lemon.lime

import android.app.DownloadManager
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Environment
import android.preference.PreferenceManager
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebIconDatabase
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.browser.SwipeNavigationListener
import app.suggest.GoogleSuggestEngine
import app.suggest.SuggestAdapter
import app.tabs.TabAdapter
import app.util.ThemeUtils
import app.util.Utils
import com.getkeepsafe.taptargetview.TapTargetView
import com.lemon.lime.draw.DrawingActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainActivityTest.ShadowWebIconDatabase::class, MainActivityTest.RecordingWebView::class])
class MainActivityTest {
    // Robolectric has no WebView provider for the favicon database.
    @Implements(WebIconDatabase::class)
    class ShadowWebIconDatabase {
        companion object {
            @JvmStatic @Implementation
            fun getInstance(): WebIconDatabase = object : WebIconDatabase() {
                override fun open(path: String?) {}
                override fun close() {}
                override fun removeAllIcons() {}
                override fun requestIconForPageUrl(url: String?, listener: IconListener?) {}
                override fun bulkRequestIconForPageUrl(cr: ContentResolver?, where: String?, listener: IconListener?) {}
                override fun retainIconForPageUrl(url: String?) {}
                override fun releaseIconForPageUrl(url: String?) {}
            }
        }
    }

    // Records what the stock shadow drops.
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        /**
         * Holds this WebView's recorded calls in call order; tests compare the whole list, so any
         * extra find, next or stop call fails them.
         */
        val calls = ArrayList<String>()
        /**
         * Always reports 0 matches and records the search text as "find <text>".
         */
        @Implementation fun findAll(text: String): Int = 0.also { calls.add("find $text") }
        @Implementation fun findNext(forward: Boolean) { calls.add("next $forward") }
        @Implementation fun stopLoading() { calls.add("stop") }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the default preferences of the test application again.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    // As the launcher starts it; a URL comes as the intent's data.
    private fun launch(url: String? = null, intro: Boolean = false): MainActivity {
        // commit() writes synchronously, so the flag is stored before setup() creates the
        // activity.
        prefs.edit().putBoolean("needs_intro", intro).commit()
        // Uses the manifest's launcher intent, and !! fails the test at once if there is none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setAction returns the same Intent, so the URL becomes the data of the launcher intent
        // that is passed on.
        if (url != null) intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(url)
        // setup() takes the activity through creation to a resumed, visible state before the tests
        // touch it.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * Throws when no tab is open, so tests that close every tab must not call helpers built on it
     * until a tab exists again.
     */
    private fun page(a: MainActivity) = a.currentWebView!!
    /**
     * The last URL handed to loadUrl, which is not necessarily a page that finished loading.
     */
    private fun loaded(a: MainActivity) = shadowOf(page(a)).lastLoadedUrl
    private fun calls(a: MainActivity) = Shadow.extract<RecordingWebView>(page(a)).calls
    /**
     * The resource id the drawable was inflated from, so assertions can name icons such as
     * R.drawable.ic_close.
     */
    private fun icon(v: ImageView) = shadowOf(v.drawable).createdFromResId
    /**
     * Takes the most recently shown dialog, and the cast fails if it is not an AppCompat
     * AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Idles after the click so work posted by the button's handler has run when the test goes on.
     */
    private fun press(button: Int) = dialog().getButton(button).performClick().also { idle() }
    /**
     * Moves the main looper clock on by one second, running every task due in that time.
     */
    private fun idle() = ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)

    private fun enter(a: MainActivity, text: String) {
        // Only the Enter key's up event is sent; the tests rely on the URL bar acting on it alone.
        a.editUrl.setText(text)
        a.editUrl.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
    }

    // The page loads the URL and its client hears it finished.
    private fun finish(a: MainActivity, url: String) {
        page(a).loadUrl(url)
        // The shadow records the load but never calls the client, so the test calls onPageFinished
        // itself with the same URL.
        shadowOf(page(a)).webViewClient.onPageFinished(page(a), url)
    }

    // A finger pulls down over the page area.
    private fun pull(a: MainActivity) {
        // Idles first so the layout has run and the refresh layout has a position and width to aim
        // at.
        idle()
        // Window coordinates of the refresh layout, so the touch lands over the page area whatever
        // sits above it.
        val at = IntArray(2).also { a.swipeToRefresh.getLocationInWindow(it) }
        val x = at[0] + a.swipeToRefresh.width / 2f
        // A downward drag from 10 px to 400 px below the layout's top edge, 390 px in all, in two
        // moves.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f,
                MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f))
            // Goes through the decor view so the whole view tree, including any swipe or touch
            // layers, sees the gesture.
            a.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, at[1] + y, 0))
    }

    /**
     * Idles after the click so the popup menu is shown before rows are read or clicked.
     */
    private fun openMenu(a: MainActivity) = a.findViewById<View>(R.id.menuBtnLayout).performClick().also { idle() }
    /**
     * The menu's first row is the parent of the view forwardButton() returns; ids are looked up
     * inside that row.
     */
    private fun firstRow(a: MainActivity, id: Int) = (a.forwardButton().parent as View).findViewById<View>(id)

    @Test
    fun launchOpensHomePageOrTheIntentUrlAndRunsTheIntroOnce() {
        val a = launch()
        // Without a URL the home page loads; with one, the intent's data is loaded instead.
        assertEquals(ThemeUtils.getHomePage(a), loaded(a))
        assertEquals("https://example.com/page", loaded(launch("https://example.com/page")))

        val b = launch(intro = true)
        val decor = b.window.decorView as ViewGroup
        // first throws if no TapTargetView was added to the decor view, so this also checks that
        // the intro is shown.
        val intro = (0 until decor.childCount).map { decor.getChildAt(it) }.first { it is TapTargetView }
        idle()
        // A full Back press, down then up, dismisses the intro, after which the stored flag must
        // be off.
        intro.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        intro.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(ThemeUtils.needsIntro(b))
    }

    @Test
    fun urlBarLoadsSearchesDrawsAndFollowsFocusAndText() {
        val a = launch()
        enter(a, "lime browser")
        // Words with a space go to the default search engine, with the space encoded as "+".
        assertEquals("https://www.google.com/search?q=lime+browser", loaded(a))
        enter(a, "lime://draw")
        assertEquals(DrawingActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        a.editUrl.requestFocus()
        idle()
        // On focus the bar holds the current address, fully selected from 0 to its length, ready
        // to be typed over.
        assertEquals("https://www.google.com/search?q=lime+browser", a.editUrl.text.toString())
        assertEquals(0, a.editUrl.selectionStart)
        assertEquals(a.editUrl.length(), a.editUrl.selectionEnd)
        // Keys typed on a hardware keyboard replace the selection, then add to the text.
        KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("kiwi".toCharArray()).forEach { a.editUrl.dispatchKeyEvent(it) }
        assertEquals("kiwi", a.editUrl.text.toString())
        // Typing leaves the suggestion adapter in place; the check goes by class name only.
        assertEquals("SuggestAdapter", a.editUrl.adapter.javaClass.simpleName)
        val button = a.findViewById<ImageView>(R.id.deleter)
        // With text present the button shows a close icon; clearing the text switches it to the
        // microphone icon.
        assertEquals(R.drawable.ic_close, icon(button))
        button.performClick()
        assertEquals("", a.editUrl.text.toString())
        assertEquals(R.drawable.ic_mic, icon(button))
    }

    @Test
    fun tabsOpenSwitchCloseAndAreStored() {
        val a = launch()
        val first = page(a)
        a.findViewById<View>(R.id.new_tab_btn).performClick()
        // The new tab both grows the tab list and updates the count label.
        assertEquals(2, a.browser.size)
        assertEquals("2", a.findViewById<TextView>(R.id.tab_count).text)
        // The strip shows the newest tab first.
        (a.findViewById<RecyclerView>(R.id.tabs).adapter as TabAdapter).tabs[1].clickListener!!.onClick(null)
        assertSame(first, a.currentWebView)
        // Swipe handling is the touch listener of the swipe layer, so the test calls its callbacks
        // directly.
        val swipes = shadowOf(a.findViewById<View>(R.id.swipeLayer)).onTouchListener as SwipeNavigationListener
        swipes.onSwipeLeft()
        // A left swipe moves on to the next tab in the list, a right swipe back to the previous
        // one.
        assertSame(a.browser[1], a.currentWebView)
        swipes.onSwipeRight()
        assertSame(first, a.currentWebView)

        // With new_tab_background on, the tab-count button opens a third tab but keeps the current
        // page shown.
        prefs.edit().putBoolean("new_tab_background", true).commit()
        a.findViewById<View>(R.id.tabCountLayout).performClick()
        assertEquals(3, a.browser.size)
        assertSame(first, a.currentWebView)

        a.findViewById<View>(R.id.close_tab_btn).performClick()
        assertEquals(2, a.browser.size)
        // After a close the stored tabs are keyed exactly "0" and "1", one per remaining tab.
        assertEquals(setOf("0", "1"), a.tabPrefs.all.keys)
        // A long click on the new-tab button closes every tab and empties the tab store.
        a.findViewById<View>(R.id.new_tab_btn).performLongClick()
        assertTrue(a.browser.isEmpty())
        assertTrue(a.tabPrefs.all.isEmpty())
    }

    @Test
    fun withNoTabTouchesAndSettingsDoNotCrashAndANewTabBringsThePageBack() {
        val a = launch()
        a.findViewById<View>(R.id.new_tab_btn).performLongClick()
        // With no page, a pull must not start a refresh.
        pull(a)
        assertFalse(a.swipeToRefresh.isRefreshing)
        // Changing these settings with no tab open must not crash the activity.
        prefs.edit().putString("def_user_agent", "Lime").putString("font_size", "150").commit()
        a.findViewById<View>(R.id.new_tab_btn).performClick()
        pull(a)
        // After a new tab is opened the same pull starts a refresh.
        assertTrue(a.swipeToRefresh.isRefreshing)
    }

    @Test
    fun backForwardReloadStopRefreshAndBackKey() {
        val a = launch()
        val shadow = shadowOf(page(a))
        // Two history entries let both back and forward act.
        shadow.pushEntryToHistory("https://example.com/1")
        shadow.pushEntryToHistory("https://example.com/2")
        a.back_bar.performClick()
        assertEquals(1, shadow.goBackInvocations)
        a.forward_bar.performClick()
        assertEquals(1, shadow.goForwardInvocations)
        a.reload_bar.performClick()
        // Calls the refresh layout's private listener, as a completed pull would; with the reload
        // click that makes two reloads.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(a.swipeToRefresh, "mListener").onRefresh()
        assertEquals(2, shadow.reloadInvocations)
        // While loading, the reload button stops the page.
        shadow.webChromeClient.onProgressChanged(page(a), 40)
        assertEquals(40, a.progress_bar.progress)
        assertEquals(R.drawable.ic_close, icon(a.reload_bar.getChildAt(0) as ImageView))
        a.reload_bar.performClick()
        // Only "stop" is recorded, so the click stops the load and does not reload.
        assertEquals(listOf("stop"), calls(a))
        // A progress of 100 heard after the page finished leaves the reload button.
        shadow.webViewClient.onPageFinished(page(a), "https://example.com/2")
        shadow.webChromeClient.onProgressChanged(page(a), 100)
        assertEquals(R.drawable.ic_reload, icon(a.reload_bar.getChildAt(0) as ImageView))
        a.onBackPressed()
        // Back, with history present, goes back in the page, a second goBack in all.
        assertEquals(2, shadow.goBackInvocations)
    }

    @Test
    fun pageEventsShowAndKeepThePage() {
        // Writes a host list and an allow list where the activity reads them, so
        // friend.example.net is listed but allowed and ads.example.net is blocked.
        val adBlock = File(Environment.getExternalStorageDirectory(), "lime/adBlock").apply { mkdirs() }
        adBlock.resolve("hosts.txt").writeText("ads.example.net\nfriend.example.net")
        adBlock.resolve("whiteList.txt").writeText("friend.example.net")
        // Ad blocking is switched on before launch so the lists are loaded from the start.
        prefs.edit().putBoolean("adblock", true).commit()
        val a = launch()
        val view = page(a)
        val client = shadowOf(view).webViewClient
        val chrome = shadowOf(view).webChromeClient
        val url = "https://example.com/a"
        view.loadUrl(url)
        client.onPageStarted(view, url, null)
        // A started page shows the progress bar; a finished one hides it.
        assertEquals(View.VISIBLE, a.progress_bar.visibility)
        chrome.onReceivedTitle(view, "Example")
        // The received title replaces the address in the URL bar.
        assertEquals("Example", a.editUrl.text.toString())
        // A title with no stored colour keeps the light toolbar, with dark text.
        assertEquals(Color.WHITE, (a.toolbarLayout.background as ColorDrawable).color)
        assertEquals(Color.BLACK, a.editUrl.currentTextColor)
        chrome.onReceivedIcon(view, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })
        // The favicon and the colour taken from it are both stored under the page's title.
        assertTrue(a.faviconPrefs.contains(view.title))
        assertEquals(a.currentColor(), a.colorPrefs.getInt(view.title, 0))
        client.onPageFinished(view, url)
        assertEquals(View.GONE, a.progress_bar.visibility)
        // Each stored entry joins two parts with "#keyandvalue#", the address being the second;
        // here both parts are the URL.
        assertEquals("$url#keyandvalue#$url", a.historyPrefs.all.values.single())
        assertEquals("$url#keyandvalue#$url", a.tabPrefs.getString("0", null))

        // Ad hosts load in the background.
        repeat(200) { if (!Utils.shouldBlockHost("ads.example.net")) Thread.sleep(10) }
        // A non-null response means the request is answered locally instead of going to the
        // network.
        assertNotNull(client.shouldInterceptRequest(view, request("https://ads.example.net/ad.js")))
        assertNull(client.shouldInterceptRequest(view, request("https://friend.example.net/ok.js")))
        assertNull(client.shouldInterceptRequest(view, request("https://example.com/logo.png")))
        prefs.edit().putBoolean("load_images", false).commit()
        // With load_images off, image requests are blocked, while scripts still pass.
        assertNotNull(client.shouldInterceptRequest(view, request("https://example.com/logo.png")))
        assertNull(client.shouldInterceptRequest(view, request("https://example.com/app.js")))

        var proceeded = false
        val handler = object : SslErrorHandler() {
            override fun proceed() { proceeded = true }
        }
        // An expired certificate raises a dialog; its positive button lets the load proceed
        // through the handler.
        client.onReceivedSslError(view, handler, SslError(SslError.SSL_EXPIRED, SslCertificate("a", "b", "c", "d"), url))
        press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(proceeded)

        shadowOf(view).downloadListener.onDownloadStart("https://example.com/f.zip", "ua", null, "application/zip", 1)
        // The DownloadManager takes no other scheme.
        shadowOf(view).downloadListener.onDownloadStart("blob:https://example.com/f", "ua", null, "image/png", 1)
        // Only the https download reached the DownloadManager.
        assertEquals(1, shadowOf(a.getSystemService(DownloadManager::class.java)).requestCount)

        var hidden = false
        chrome.onShowCustomView(View(a), object : WebChromeClient.CustomViewCallback {
            override fun onCustomViewHidden() { hidden = true }
        })
        // Showing a custom view reveals its container; hiding it hides the container and calls the
        // callback.
        assertEquals(View.VISIBLE, a.customViewContainer.visibility)
        chrome.onHideCustomView()
        assertEquals(View.GONE, a.customViewContainer.visibility)
        assertTrue(hidden)
    }

    /**
     * A minimal subresource GET request with no headers, enough for shouldInterceptRequest.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun mainMenuRowsWithAndWithoutAPage() {
        val a = launch()
        page(a).loadUrl("https://example.com/m")
        openMenu(a)
        val popup = MainActivity.getPopupMenu(a)
        // With a page open the popup lists 14 rows.
        assertEquals(14, popup.listView!!.count)
        firstRow(a, R.id.first_home).performClick()
        assertEquals(ThemeUtils.getHomePage(a), loaded(a))

        // With overlay permission granted, row 12 starts a service that gets the current address
        // as its "link" extra.
        ShadowSettings.setCanDrawOverlays(true)
        openMenu(a)
        popup.performItemClick(12)
        assertEquals(loaded(a), shadowOf(a).nextStartedService.getStringExtra("link"))

        a.findViewById<View>(R.id.new_tab_btn).performLongClick()
        openMenu(a)
        // With no tab open the popup lists 7 rows, and row 1 turns incognito on.
        assertEquals(7, popup.listView!!.count)
        popup.performItemClick(1)
        assertTrue(MainActivity.isIncognito(a))
    }

    @Test
    fun bookmarkDialogSavesAndMakesAShortcut() {
        val a = launch()
        finish(a, "https://example.com/b")
        openMenu(a)
        firstRow(a, R.id.first_bookmark).performClick()
        idle()
        // Confirming the bookmark dialog stores the finished page's address in the bookmark store.
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf("https://example.com/b#keyandvalue#https://example.com/b"),
            MainActivity.getBookmarks(a).all.values.toList())

        openMenu(a)
        // Row 11 opens a dialog whose title field names a pinned shortcut.
        MainActivity.getPopupMenu(a).performItemClick(11)
        dialog().findViewById<EditText>(R.id.bookmark_title)!!.setText("Example")
        press(AlertDialog.BUTTON_POSITIVE)
        val shortcuts = app.getSystemService(android.content.pm.ShortcutManager::class.java).pinnedShortcuts
        assertEquals("Example", shortcuts.single().shortLabel)
        // With no title the address names the shortcut.
        openMenu(a)
        MainActivity.getPopupMenu(a).performItemClick(11)
        dialog().findViewById<EditText>(R.id.bookmark_title)!!.setText("")
        press(AlertDialog.BUTTON_POSITIVE)
        // Pinned shortcuts add up, so both the titled one and the untitled one are present.
        assertEquals(setOf("Example", "https://example.com/b"),
            app.getSystemService(android.content.pm.ShortcutManager::class.java).pinnedShortcuts.map { it.shortLabel }.toSet())
    }

    @Test
    fun findBarSearchesStepsAndCloses() {
        val a = launch()
        openMenu(a)
        // Row 9 opens the find bar.
        MainActivity.getPopupMenu(a).performItemClick(9)
        val box = a.findViewById<EditText>(R.id.find_box)
        box.setText("lime")
        // Enter in the find box runs the search, recorded as "find lime".
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        a.findViewById<View>(R.id.find_next).performClick()
        a.findViewById<View>(R.id.find_previous).performClick()
        // Next searches forward and previous backward, in that order after the search.
        assertEquals(listOf("find lime", "next true", "next false"), calls(a))
        a.findViewById<View>(R.id.find_close).performClick()
        // Closing removes the find bar from the view tree, and showFindBar puts it back.
        assertNull(a.findViewById<View>(R.id.find_box))
        MainActivity.showFindBar(a)
        assertNotNull(a.findViewById<View>(R.id.find_box))
    }

    @Test
    fun longPressOnALinkOffersItsMenu() {
        val a = launch()
        shadowOf(page(a)).setHitTestResult(
            ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/link"))
        a.openContextMenu(page(a))
        assertEquals(6, dialog().listView.count)
        // Row 1 opens the link in a new tab, loads it and closes the menu.
        dialog().listView.performItemClick(null, 1, 0)
        assertEquals(2, a.browser.size)
        assertEquals("https://example.com/link", loaded(a))
        assertFalse(dialog().isShowing)

        // An image of any type in a data URI is saved.
        val png = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(page(a)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
            "data:image/gif;base64," + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP)))
        a.openContextMenu(page(a))
        // Row 6 of the image menu saves the image; single() also checks that exactly one file
        // landed in Downloads.
        dialog().listView.performItemClick(null, 6, 0)
        val saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles()!!.single()
        assertTrue(saved.length() > 0)
    }

    @Test
    fun nightModeFromTheMenuAndSettingsChangedElsewhere() {
        val a = launch()
        openMenu(a)
        firstRow(a, R.id.first_night).performClick()
        assertTrue(ThemeUtils.isNightMode(a))
        // Night mode shows the shader view over the page.
        assertEquals(View.VISIBLE, a.shader.visibility)
        // Settings changed while the activity runs take effect at once: the toolbar moves to the
        // bottom and the text zoom follows font_size.
        prefs.edit().putBoolean("toolbar_bottom", true).commit()
        val rules = (a.toolbarLayout.layoutParams as RelativeLayout.LayoutParams).rules
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM])
        prefs.edit().putString("font_size", "150").commit()
        assertEquals(150, page(a).settings.textZoom)
        // A store cleared in the settings reports no key.
        val suggestions = a.editUrl.adapter
        a.historyPrefs.edit().clear().commit()
        // A new suggestion adapter is set once the history store is cleared.
        assertNotSame(suggestions, a.editUrl.adapter)
    }

    @Test
    fun searchEngineDrawerRerunsTheLastQuery() {
        val a = launch()
        a.favicon.performClick()
        // Tapping the favicon opens the search engine drawer.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.drawerMenu).visibility)
        val engines = a.findViewById<ListView>(R.id.searchEngines)
        // A stored favicon under an engine's name is shown in that engine's row, here a 4 px
        // bitmap.
        a.faviconPrefs.edit().putString("Bing", Utils.bitmapToBase64(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))).commit()
        val row = engines.adapter.getView(1, null, engines)
        assertEquals("Bing", row.findViewById<TextView>(R.id.menu_name).text)
        assertEquals(4, (row.findViewById<ImageView>(R.id.menu_search).drawable as BitmapDrawable).bitmap.width)
        enter(a, "lime")
        // Picking an engine reruns the last typed query on it, saves it as the search engine and
        // closes the drawer.
        engines.performItemClick(row, 1, 0)
        assertEquals("https://www.bing.com/search?q=lime", loaded(a))
        assertEquals("https://www.bing.com/search?q=", ThemeUtils.getSearchEngine(a))
        assertEquals(View.GONE, a.findViewById<View>(R.id.drawerMenu).visibility)
        // A recycled row of an engine with no saved icon shows the plain one.
        assertEquals(R.drawable.icon, icon(engines.adapter.getView(0, row, engines).findViewById(R.id.menu_search)))
    }

    @Test
    fun longPressOnTheFaviconSharesThePage() {
        val a = launch()
        a.favicon.performLongClick()
        // The started activity is a chooser, and the share intent inside it carries the current
        // address as its text.
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(loaded(a), share.getStringExtra(Intent.EXTRA_TEXT))
    }

    // Rules

    @Test
    fun typedTextIsAnAddressOrSearchWords() {
        val a = launch()
        for ((typed, url) in listOf(
            "https://example.org/a?b" to "https://example.org/a?b",
            "example.org/x" to "http://example.org/x",
            "lime" to "https://www.google.com/search?q=lime",
            "a.b c" to "https://www.google.com/search?q=a.b+c")) {
            enter(a, typed)
            assertEquals(url, loaded(a))
        }
    }

    @Test
    fun suggestionsTakeAnAnswerWithNoContentTypeAndAQueryOfSpaces() {
        val a = launch()
        // An answer that names no content type is read in the engine's own charset.
        val answer = object : HttpURLConnection(URL("https://example.com")) {
            override fun connect() {}
            override fun disconnect() {}
            override fun usingProxy() = false
        }
        // A connection that names no content type yields UTF-8.
        assertEquals("UTF-8", GoogleSuggestEngine().extractCharset(answer))
        // Suggestions for a query of spaces bold nothing.
        val adapter = a.editUrl.adapter as SuggestAdapter
        // FilterResults and publishResults are not public, so both are reached through reflection.
        val resultsClass = Class.forName("android.widget.Filter\$FilterResults")
        val results = ReflectionHelpers.callConstructor(resultsClass).also { ReflectionHelpers.setField(it, "values", listOf("lime")) }
        ReflectionHelpers.callInstanceMethod<Unit>(adapter.filter, "publishResults",
            ClassParameter.from(CharSequence::class.java, "  "), ClassParameter(resultsClass, results))
        // The row shows the suggestion text in full.
        assertEquals("lime", adapter.getView(0, null, FrameLayout(a)).findViewById<TextView>(R.id.menu_name).text.toString())
    }

    @Test
    fun historyKeepsEachAddressOnceUnderRisingKeys() {
        val a = launch()
        finish(a, "https://example.com/1")
        finish(a, "https://example.com/1")
        finish(a, "https://example.com/2")
        finish(a, "https://example.com/nonet")
        finish(a, ThemeUtils.getHomePage(a))
        finish(a, "https://example.com/")
        // Six finished loads over five distinct addresses leave three entries; keys and counter
        // are both pinned, so a change in which addresses are stored moves both.
        assertEquals(setOf("1", "3", "4"), a.historyPrefs.all.keys)
        assertEquals(4, ThemeUtils.getIntPref(a, "history_count"))
    }

    @Test
    fun closingTheShownTabShowsTheNextOneOrElseThePrevious() {
        val a = launch()
        MainActivity.openTab(a, "https://example.com/2", false)
        MainActivity.openTab(a, "https://example.com/3", false)
        // Destructures the first three tabs in list order.
        val (one, two, three) = a.browser
        a.selectTab(two)
        a.closeTab(two)
        // Closing the shown tab shows the next one; closing the last shows the previous; closing
        // the only one leaves no page.
        assertSame(three, a.currentWebView)
        a.closeTab(three)
        assertSame(one, a.currentWebView)
        a.closeTab(one)
        assertNull(a.currentWebView)
    }

    @Test
    fun bookmarkButtonRemovesABookmarkedPage() {
        val a = launch()
        finish(a, "https://example.com/c")
        // A longer address that starts with this one is another page.
        MainActivity.getBookmarks(a).edit().putString("1", "C#keyandvalue#https://example.com/c")
            .putString("2", "CD#keyandvalue#https://example.com/cd").commit()
        openMenu(a)
        // A bookmarked page gets the filled bookmark icon in the menu's first row.
        assertEquals(R.drawable.ic_bookmark, icon(firstRow(a, R.id.first_bookmark_icon) as ImageView))
        firstRow(a, R.id.first_bookmark).performClick()
        // Only the entry with exactly this address is removed, leaving the longer one under key
        // "2".
        assertEquals(setOf("2"), MainActivity.getBookmarks(a).all.keys)
        openMenu(a)
        assertEquals(R.drawable.ic_bookmark_border, icon(firstRow(a, R.id.first_bookmark_icon) as ImageView))
        // A page with no address yet.
        ReflectionHelpers.setField(shadowOf(page(a)), "originalUrl", null)
        firstRow(a, R.id.first_bookmark).performClick()
        assertEquals(setOf("2"), MainActivity.getBookmarks(a).all.keys)
    }
}
