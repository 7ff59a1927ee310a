/*
 * Robolectric tests that drive the FloatingWindow service from outside, as a user would. Each test
 * starts a fresh window through start(), which opens it from MainActivity's popup menu and builds
 * the service with the intent MainActivity sent. The short helpers reach the current tab's
 * WebView, its shadow, the window-manager views, the tab strip and the bookmark icon. The tests
 * act by clicking views, calling touch listeners or calling shadow WebView clients. They then
 * check the preference stores, the views and the window manager. Together they cover URL entry,
 * tabs, navigation, bookmarks, size, dragging, colours, the context menu, page events and closing.
 */
package com.lemon.lime

import android.app.DownloadManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ListView
import app.util.ThemeUtils
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class FloatingWindowTest {

    private lateinit var main: MainActivity

    /** Starts the window as MainActivity's menu row 12 does, with the overlay permission granted. */
    private fun start(): FloatingWindow {
        ShadowSettings.setCanDrawOverlays(true)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.currentWebView!!.loadUrl("https://example.com/a")
        main.findViewById<View>(R.id.menuBtnLayout).performClick()
        // Runs the queued main-thread work from the button click, so the popup menu exists before
        // its item is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        MainActivity.getPopupMenu(main).performItemClick(12)
        // Takes the intent MainActivity passed to startService, so the service is built with the
        // same extras the app would give it.
        val intent = shadowOf(main).nextStartedService
        // create then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
        // id 1.
        return Robolectric.buildService(FloatingWindow::class.java, intent).create().startCommand(0, 1).get()
    }

    private fun page(w: FloatingWindow) = w.getCurrentWebView()!!
    /**
     * This is the URL of the last loadUrl call on the current tab, so it shows what the window
     * asked for, not what finished loading.
     */
    private fun loaded(w: FloatingWindow) = shadowOf(page(w)).lastLoadedUrl
    private fun click(w: FloatingWindow, id: Int) = w.root.findViewById<View>(id).performClick()
    /**
     * These are the views currently added through the window manager. A window is open only while
     * containerLayout is among them.
     */
    private fun windows(w: FloatingWindow) = Shadow.extract<ShadowWindowManagerImpl>(w.windowManager).views
    private fun tabs(w: FloatingWindow) = w.root.findViewById<LinearLayout>(R.id.fl_tabs)
    private fun tab(w: FloatingWindow, i: Int) = tabs(w).getChildAt(i)
    private fun closeTab(w: FloatingWindow, i: Int) = tab(w, i).findViewById<View>(R.id.fl_tab_close).performClick()
    /**
     * Icons are compared by the resource id the drawable was created from.
     */
    private fun icon(w: FloatingWindow) = shadowOf(w.bookmarkButton.drawable).createdFromResId
    private fun touch(v: View, action: Int, x: Float, y: Float) =
        shadowOf(v).onTouchListener.onTouch(v, MotionEvent.obtain(0, 0, action, x, y, 0))

    @Test
    fun menuOpensTheCurrentPageInAFirstTab() {
        val w = start()
        assertTrue(w.containerLayout in windows(w))
        assertEquals(1, w.webViews.size)
        assertEquals("https://example.com/a", loaded(w))
    }

    @Test
    fun enterLoadsAddressOrSearchAndListedEntryLoads() {
        val w = start()
        val enter = { text: String ->
            w.editUrl.setText(text)
            w.editUrl.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        }
        enter("example.org")
        assertEquals("http://example.org", loaded(w))
        enter("lime tree")
        assertEquals(ThemeUtils.getSearchEngine(w) + "lime+tree", loaded(w))
        // Keys typed on a hardware keyboard replace a selection, then add to the text.
        w.editUrl.selectAll()
        // getEvents turns each character into key down and up events, as a hardware keyboard would
        // send.
        KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("kiwi".toCharArray()).forEach { w.editUrl.dispatchKeyEvent(it) }
        assertEquals("kiwi", w.editUrl.text.toString())

        // Store entries use the form title#keyandvalue#url. This single history entry is the only
        // row the adapter can offer.
        w.history.edit().putString("1", "H#keyandvalue#https://example.com/h").apply()
        val list = ListView(w).apply { adapter = w.editUrl.adapter }
        // The ListView only wraps editUrl's adapter, so clicking position 0 picks the history
        // entry just written.
        w.editUrl.onItemClickListener.onItemClick(list, null, 0, 0)
        assertEquals("https://example.com/h", loaded(w))
    }

    @Test
    fun tabsAddSelectAndClose() {
        val w = start()
        // The added tab becomes the current one at index 1 and loads the given URL.
        FloatingWindow.addTabFor(w, "https://example.com/b")
        assertEquals(2, tabs(w).childCount)
        assertSame(w.webViews[1], page(w))
        assertEquals("https://example.com/b", loaded(w))
        tab(w, 0).performClick()
        assertSame(w.webViews[0], page(w))
        // Tab 1 is closed while tab 0 is current, so the current tab does not change.
        closeTab(w, 1)
        assertEquals(1, w.webViews.size)
        assertEquals(1, tabs(w).childCount)
    }

    @Test
    fun closingTheCurrentTabSelectsTheOneBeforeAndTheLastClosesTheWindow() {
        val w = start()
        val first = page(w)
        FloatingWindow.addTabFor(w, "https://example.com/b")
        // Closing the current last tab selects the tab before it, index 0.
        closeTab(w, 1)
        assertSame(first, page(w))
        // Closing the only remaining tab removes the whole window from the window manager.
        closeTab(w, 0)
        assertFalse(w.containerLayout in windows(w))
    }

    @Test
    fun backForwardAndReloadActOnTheCurrentTab() {
        val w = start()
        val web = page(w)
        click(w, R.id.fl_reload)
        assertEquals(1, shadowOf(web).reloadInvocations)
        // Two entries give the WebView a history, so back and forward each reach the WebView once.
        shadowOf(web).pushEntryToHistory("https://example.com/a")
        shadowOf(web).pushEntryToHistory("https://example.com/b")
        click(w, R.id.fl_back)
        assertEquals(1, shadowOf(web).goBackInvocations)
        click(w, R.id.fl_forward)
        assertEquals(1, shadowOf(web).goForwardInvocations)
        FloatingWindow.addTabFor(w, "https://example.com/b")
        click(w, R.id.fl_reload)
        // The new tab's shadow counts only its own reload, so the buttons follow the current tab.
        assertEquals(1, shadowOf(page(w)).reloadInvocations)
    }

    @Test
    fun bookmarkToggleAddsThenRemovesAndTheButtonFollowsTheStore() {
        val w = start()
        click(w, R.id.fl_bookmark)
        // The stored value ends with the separator and the current page URL, whatever title
        // precedes it.
        assertTrue(w.bookmarks.all.values.single().toString().endsWith("#keyandvalue#https://example.com/a"))
        assertEquals(R.drawable.ic_bookmark, icon(w))
        click(w, R.id.fl_bookmark)
        assertTrue(w.bookmarks.all.isEmpty())
        assertEquals(R.drawable.ic_bookmark_border, icon(w))
        // A bookmark saved elsewhere (the main browser) shows too.
        w.bookmarks.edit().putString("7", "A#keyandvalue#https://example.com/a").apply()
        // The icon changes without a click, so the window tracks changes to the bookmark store
        // itself.
        assertEquals(R.drawable.ic_bookmark, icon(w))
        // A tab closed in the main browser rewrites the cleared tabs store, which reports no key.
        main.closeTab(main.currentWebView!!)
        assertTrue(w.containerLayout in windows(w))
        // A longer address that starts with the page's is another page.
        w.bookmarks.edit().clear().putString("8", "L#keyandvalue#https://example.com/a/b").apply()
        assertEquals(R.drawable.ic_bookmark_border, icon(w))
        click(w, R.id.fl_bookmark)
        assertEquals(2, w.bookmarks.all.size)
        click(w, R.id.fl_bookmark)
        assertEquals(listOf("L#keyandvalue#https://example.com/a/b"), w.bookmarks.all.values.toList())
        assertEquals(R.drawable.ic_bookmark_border, icon(w))
    }

    @Test
    fun fullScreenRestoresTheSavedSize() {
        val w = start()
        val display = w.windowManager.defaultDisplay
        val size = w.layoutParams.width to w.layoutParams.height
        click(w, R.id.fl_fullscreen)
        // Full screen sets the window to the display's width and height. The second click restores
        // the pair saved before it.
        assertEquals(display.width to display.height, w.layoutParams.width to w.layoutParams.height)
        click(w, R.id.fl_fullscreen)
        assertEquals(size, w.layoutParams.width to w.layoutParams.height)
    }

    @Test
    @Config(qualifiers = "w800dp-h1200dp-mdpi")
    fun dragMovesOrResizesAndColoursComeFromTheSettingsAndThePage() {
        val w = start()
        val handle = w.root.findViewById<View>(R.id.fl_move)
        val (x, y) = w.layoutParams.x to w.layoutParams.y
        touch(handle, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(handle, MotionEvent.ACTION_MOVE, 40f, 30f)
        // The pointer moves from (10,10) to (40,30), so the window shifts by (30,20).
        assertEquals(x + 30 to y + 20, w.layoutParams.x to w.layoutParams.y)
        val (width, height) = w.width to w.height
        // The second gesture starts at y 100 and is asserted to resize rather than move.
        touch(handle, MotionEvent.ACTION_DOWN, 10f, 100f)
        touch(handle, MotionEvent.ACTION_MOVE, 60f, 50f)
        // The move to (60,50) gives dx 50 and dy -50: width grows by 60-10 and height by 100-50.
        assertEquals(width + 50 to height + 50, w.width to w.height)
        touch(handle, MotionEvent.ACTION_MOVE, 80f, 30f)
        // The move to (80,30) grows both sides by 70, not 20, so sizes are measured from the down
        // point, not the previous move.
        assertEquals(width + 70 to height + 70, w.width to w.height)

        PreferenceManager.getDefaultSharedPreferences(w).edit().putString("floating_window_color", "#3F51B5").apply()
        // A click on the handle is what makes the window apply the colour set in preferences.
        handle.performClick()
        assertEquals(Color.parseColor("#3F51B5"), w.tabColor)

        // Palette keeps 5 bits a channel: this colour comes back unchanged.
        val web = page(w)
        // Every channel (200, 16, 32) is a multiple of 8, so nothing is lost at 5 bits a channel.
        val red = Color.rgb(200, 16, 32)
        // An 8x8 bitmap filled with one colour is passed as the page icon, so the palette sees
        // only that colour.
        shadowOf(web).webChromeClient.onReceivedIcon(web, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(red) })
        assertEquals(red, w.tabColor)
        // Port 0 lets the system choose a free port. The page holds only a theme-color meta tag.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") {
            // A length of 0 makes HttpServer send the body chunked, of any length.
            it.sendResponseHeaders(200, 0)
            it.responseBody.use { b -> b.write("<meta name=theme-color content=#336699>".toByteArray()) }
        }
        server.start()
        // get() waits for the background work to finish. The looper idle then runs the main-thread
        // result that colours the toolbar.
        w.ParseURL().execute("http://localhost:${server.address.port}/").get()
        server.stop(0)
        shadowOf(Looper.getMainLooper()).idle()
        val toolbar = w.root.findViewById<View>(R.id.fl_toolbar)
        assertEquals(Color.parseColor("#336699"), (toolbar.background as ColorDrawable).color)
    }

    @Test
    fun longPressOnALinkOpensTheMenuAndOpensItInANewTab() {
        val w = start()
        val web = page(w)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(web).webViewClient.onPageFinished(web, "https://example.com/a")
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/l"))
        touch(web, MotionEvent.ACTION_DOWN, 5f, 5f)
        // The finger stays down for over 520 ms, so the window treats it as a long press.
        Thread.sleep(520)
        touch(web, MotionEvent.ACTION_UP, 5f, 5f)
        assertEquals(View.VISIBLE, w.shadow.visibility)
        assertNotNull(w.blurView.drawable)
        // The download entry is hidden for a link hit and shown for the image hit below.
        assertEquals(View.GONE, w.root.findViewById<View>(R.id.fl_context_download).visibility)
        click(w, R.id.fl_context_open_new_tab)
        assertEquals(View.GONE, w.shadow.visibility)
        assertEquals(2, w.webViews.size)
        assertEquals("https://example.com/l", loaded(w))
        // An inline GIF is saved to Downloads as a PNG.
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
            "data:image/gif;base64,R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAICRAEAOw=="))
        touch(web, MotionEvent.ACTION_DOWN, 5f, 5f)
        Thread.sleep(520)
        touch(web, MotionEvent.ACTION_UP, 5f, 5f)
        click(w, R.id.fl_context_download)
        // Bytes 1 to 3 of a PNG file's signature spell PNG, so the file is a PNG whatever the
        // source format.
        assertEquals("PNG", String(downloads.listFiles()!!.single().readBytes(), 1, 3))
    }

    @Test
    fun pageEventsWriteTheStoresAndShowProgressTitleAndDownloads() {
        val w = start()
        val web = page(w)
        shadowOf(web).webViewClient.onPageFinished(web, "https://example.com/a")
        // The finished page's URL is stored under key "0" in browserTabs, with the same separator
        // format.
        assertTrue(w.browserTabs.getString("0", "")!!.endsWith("#keyandvalue#https://example.com/a"))
        shadowOf(web).webViewClient.onPageFinished(web, "https://example.com/")
        // Each finished page adds a history entry, so both URLs appear. Titles are ignored by
        // comparing only the part after the separator.
        assertEquals(setOf("https://example.com/a", "https://example.com/"), w.history.all.values.map { it.toString().substringAfter("#keyandvalue#") }.toSet())
        shadowOf(web).webChromeClient.onProgressChanged(web, 40)
        assertEquals(40, w.progressBar.progress)
        shadowOf(web).webChromeClient.onReceivedTitle(web, "Page A")
        assertEquals("Page A", w.editUrl.text.toString())
        shadowOf(web).downloadListener.onDownloadStart("https://example.com/f.zip", "UA", null, "application/zip", 10)
        // An https download becomes exactly one DownloadManager request.
        assertEquals(1, shadowOf(w.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).requestCount)
        // DownloadManager takes no other scheme; the download is skipped.
        shadowOf(web).downloadListener.onDownloadStart("blob:https://example.com/f", "UA", null, "application/zip", 10)
        assertEquals(1, shadowOf(w.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).requestCount)
    }

    @Test
    fun closeRemovesTheWindowAndStopsTheService() {
        val w = start()
        click(w, R.id.fl_close)
        assertFalse(w.containerLayout in windows(w))
        // Closing calls stopSelf as well as removing the window.
        assertTrue(shadowOf(w).isStoppedBySelf)
    }
}
