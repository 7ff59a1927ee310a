package com.lemon.lime

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.preference.PreferenceManager
import android.view.ContextMenu
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.animation.CycleInterpolator
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.browser.AnimateListRunnable
import app.browser.BookmarkClickListener
import app.browser.BookmarkSaveListener
import app.browser.BrowserWebViewClient
import app.browser.ContextMenuDismissListener
import app.browser.ContextMenuItemClickListener
import app.browser.DialogDismissListener
import app.browser.DismissListener
import app.browser.DownloadStartListener
import app.browser.DrawerCloseListener
import app.browser.FindBarCloseListener
import app.browser.FindBoxKeyListener
import app.browser.IntroListener
import app.browser.LinkTouchListener
import app.browser.MainChromeClient
import app.browser.MainMenuItemClickListener
import app.browser.MenuAdapter
import app.browser.MenuDismissListener
import app.browser.MenuItemAdapter
import app.browser.MenuItemClickListener
import app.browser.NightModeClickListener
import app.browser.PreferenceChangeListener
import app.browser.RefreshListener
import app.browser.ShortcutClickListener
import app.browser.SuggestionClickListener
import app.browser.SwipeNavigationListener
import app.browser.TabClickListener
import app.browser.TabSwipeCallback
import app.browser.ToolbarScrollListener
import app.browser.UrlFocusListener
import app.browser.UrlKeyListener
import app.browser.UrlTextWatcher
import app.browser.client.ChromeClientCallbacks
import app.core.browser.BrowserController
import app.suggest.SuggestAdapter
import app.tabs.TabAdapter
import app.tabs.TabData
import app.util.CrashHandler
import app.util.ThemeUtils
import app.util.Utils
import app.view.BrowserWebView
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.mxn.soul.flowingDrawer.FlowingDrawer
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicInteger
import org.jsoup.Jsoup
import unnamed.FindNextClickListener
import unnamed.MainActivityClickListener
import unnamed.MainActivityLongClickListener
import unnamed.MainMenuClickListener
import unnamed.StopLoadingClickListener
import unnamed.TabSwitchClickListener

/**
 * The browser screen. Its handlers (app.browser, unnamed) hold the behaviour; the activity holds
 * the tabs, the stores and the views, creates the handlers and registers each where it belongs.
 */
class MainActivity : AppCompatActivity(), ChromeClientCallbacks {

    lateinit var toolbarLayout: LinearLayout
    lateinit var toolbar: RelativeLayout
    lateinit var editUrl: AutoCompleteTextView
    lateinit var favicon: ImageView
    lateinit var progress_bar: ProgressBar
    lateinit var back_bar: RelativeLayout
    lateinit var forward_bar: RelativeLayout
    lateinit var reload_bar: RelativeLayout
    lateinit var swipeToRefresh: SwipeRefreshLayout
    lateinit var customViewContainer: FrameLayout
    lateinit var shader: View
    lateinit var about_page: View
    // The stop-or-reload button of the main menu's first row, made with the menu.
    lateinit var menuReloadButton: RelativeLayout
    private lateinit var firstRow: View
    private lateinit var popupMenu: ListPopupWindow
    private lateinit var tabAdapter: TabAdapter

    lateinit var historyPrefs: SharedPreferences
    private lateinit var bookmarks: SharedPreferences
    lateinit var tabPrefs: SharedPreferences
    lateinit var faviconPrefs: SharedPreferences
    lateinit var colorPrefs: SharedPreferences
    // Preference listeners are held weakly, so the activity keeps its own.
    private lateinit var preferenceListener: PreferenceChangeListener

    // The open tabs, in the order they were opened.
    val browser = ArrayList<WebView>()
    var currentWebView: WebView? = null
    // The settings of the tab shown last, kept for the settings' listeners while no tab is open.
    lateinit var webSettings: WebSettings
    private val incognitoTabs = HashSet<WebView>()
    private val tabData = ArrayList<TabData>()
    private var contextUrl = ""
    private var typeface: Typeface? = null
    private var lastQuery = ""
    private var findBarVisible = false
    private var tabsChanged = false
    var tabsLocked = false
    var isToolbarShown = false
    var isAboutOpen = false
    var rotationAngle = 0
    val blockedCount = AtomicInteger()
    var faviconBitmap: Bitmap? = null
    private var themeColor = Color.WHITE
    private var fullscreenView: View? = null
    private var fullscreenCallback: WebChromeClient.CustomViewCallback? = null
    private var savedToolbarParams: ViewGroup.LayoutParams? = null

    // The home page is shown when the current tab is at the home page setting's address.
    val isHomePage: Boolean
        get() = currentWebView != null && currentWebView!!.url == ThemeUtils.getHomePage(this)

    val currentUrl: String?
        get() = currentWebView?.url

    val currentTabIndex: Int
        get() = browser.indexOf(currentWebView)

    // The dialogs' background: light, or dark in night mode.
    val gradientColors: IntArray
        get() = if (ThemeUtils.isNightMode(this)) intArrayOf(
            ContextCompat.getColor(this, R.color.start_dark),
            ContextCompat.getColor(this, R.color.center_dark),
            ContextCompat.getColor(this, R.color.end_dark)
        ) else intArrayOf(
            ContextCompat.getColor(this, R.color.start_light),
            ContextCompat.getColor(this, R.color.center_light),
            ContextCompat.getColor(this, R.color.end_light)
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the inflated views take it.
        if (ThemeUtils.isDarkTheme(this)) {
            if (ThemeUtils.isBlackTheme(this)) setTheme(R.style.FullAppThemeBlack) else setTheme(R.style.FullAppThemeDark)
        }
        super.onCreate(savedInstanceState)
        // Installed for every thread, including the ad-block and download threads in Utils.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))
        setContentView(R.layout.activity_main)

        toolbarLayout = findViewById(R.id.toolbarLayout)
        toolbar = findViewById(R.id.toolbar)
        editUrl = findViewById(R.id.editUrl)
        favicon = findViewById(R.id.favicon)
        progress_bar = findViewById(R.id.progress_bar)
        back_bar = findViewById(R.id.back_bar)
        forward_bar = findViewById(R.id.forward_bar)
        reload_bar = findViewById(R.id.reload_bar)
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        customViewContainer = findViewById(R.id.customViewContainer)
        shader = findViewById(R.id.shader)
        about_page = findViewById(R.id.about_page)

        historyPrefs = getSharedPreferences("history", MODE_PRIVATE)
        bookmarks = getSharedPreferences("bookmarks", MODE_PRIVATE)
        tabPrefs = getSharedPreferences("browser_tabs", MODE_PRIVATE)
        faviconPrefs = getSharedPreferences("store_icons", MODE_PRIVATE)
        colorPrefs = getSharedPreferences("colors", MODE_PRIVATE)
        preferenceListener = PreferenceChangeListener(this)
        // The same three stores are unregistered in onDestroy, so the two lists must stay alike.
        for (prefs in listOf(PreferenceManager.getDefaultSharedPreferences(this), historyPrefs, bookmarks)) {
            prefs.registerOnSharedPreferenceChangeListener(preferenceListener)
        }

        // The ad-block lists load at start too, not only in the browser settings.
        if (ThemeUtils.isAdBlockEnabled(this)) Utils.initAdBlockLists(this)

        // Without storage permission the font file is not read and typeface stays null.
        if (Utils.hasPermissions(this, *Utils.requiredPermissions)) {
            val font = File(Environment.getExternalStorageDirectory().toString() + "/lime/font/font.ttf")
            if (font.isFile) typeface = Typeface.createFromFile(font)
        }

        // Toolbar
        favicon.setOnClickListener(MainActivityClickListener(11, this))
        favicon.setOnLongClickListener(MainActivityLongClickListener(1, this))
        editUrl.setOnKeyListener(UrlKeyListener(this))
        editUrl.onFocusChangeListener = UrlFocusListener(this)
        editUrl.addTextChangedListener(UrlTextWatcher(this))
        editUrl.onItemClickListener = SuggestionClickListener(this)
        findViewById<View>(R.id.deleter).setOnClickListener(MainActivityClickListener(7, this))
        back_bar.setOnClickListener(MainActivityClickListener(8, this))
        forward_bar.setOnClickListener(MainActivityClickListener(9, this))
        reload_bar.setOnClickListener(MainActivityClickListener(10, this))
        findViewById<View>(R.id.tabCountLayout).setOnClickListener(MainActivityClickListener(3, this))
        findViewById<View>(R.id.menuBtnLayout).setOnClickListener(MainActivityClickListener(6, this))
        findViewById<View>(R.id.new_tab_btn).setOnClickListener(MainActivityClickListener(1, this))
        findViewById<View>(R.id.new_tab_btn).setOnLongClickListener(MainActivityLongClickListener(0, this))

        // Tab strip: the newest tab first; swiping a tab up closes it.
        tabAdapter = TabAdapter(this, tabData)
        val tabs = findViewById<RecyclerView>(R.id.tabs)
        tabs.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        tabs.adapter = tabAdapter
        // Dragging is off (0 drag directions); only an upward swipe is handled.
        ItemTouchHelper(TabSwipeCallback(this, browser, 0, ItemTouchHelper.UP)).attachToRecyclerView(tabs)

        swipeToRefresh.setOnRefreshListener(RefreshListener(this))
        findViewById<View>(R.id.swipeLayer).setOnTouchListener(SwipeNavigationListener(this, this))

        // Main menu
        popupMenu = ListPopupWindow(this)
        popupMenu.anchorView = findViewById(R.id.menuBtnLayout)
        popupMenu.width = Utils.dpToPx(this, 260)
        popupMenu.isModal = true
        popupMenu.setOnItemClickListener(MainMenuItemClickListener(this))
        popupMenu.setOnDismissListener(MenuDismissListener(this))

        // Search engine drawer
        val names = resources.getStringArray(R.array.def_search_engines)
        val values = resources.getStringArray(R.array.def_search_engine_values)
        // Each row is "name#keyandvalue#value", so the values array must be at least as long as
        // the names array.
        val engines = Array(names.size) { names[it] + "#keyandvalue#" + values[it] }
        val engineList = findViewById<ListView>(R.id.searchEngines)
        engineList.adapter = MenuItemAdapter(this, engines, engines.toMutableList(), this,
            R.layout.history_row, R.id.menu_name, engines.toMutableList())
        engineList.onItemClickListener = MenuItemClickListener(this)
        findViewById<View>(R.id.drawerTitle).setOnClickListener(DrawerCloseListener(this))

        updateLayout(ThemeUtils.isTabletMode(this) || Utils.isTablet(this))
        applyToolbarPosition(this)
        applyTabSwitcher(this)
        applyNightMode(this)

        // History entries, shortcuts and links give their address as the intent's data.
        openTab(this, intent.dataString ?: ThemeUtils.getHomePage(this), false)

        if (ThemeUtils.needsIntro(this)) {
            // The intro's circle takes a dark colour, as the light theme's primary colour is white.
            TapTargetSequence(this).targets(listOf(
                TapTarget.forView(favicon, getString(R.string.main_search_engines), getString(R.string.main_intro_favicon_info)),
                TapTarget.forView(editUrl, getString(R.string.main_intro_url), getString(R.string.main_intro_url_info)),
                TapTarget.forView(findViewById(R.id.new_tab_btn), getString(R.string.tabs), getString(R.string.main_intro_tabs_info)),
                TapTarget.forView(findViewById(R.id.menuBtnLayout), getString(R.string.main_intro_menu), getString(R.string.main_intro_menu_info))
            ).onEach { it.outerCircleColor(R.color.menu_item) }).listener(IntroListener(this)).start()
        }
    }

    override fun onDestroy() {
        // Must match the stores registered in onCreate.
        for (prefs in listOf(PreferenceManager.getDefaultSharedPreferences(this), historyPrefs, bookmarks)) {
            prefs.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        }
        super.onDestroy()
    }

    /**
     * The back key goes back in the page's history, and leaves the app at its start.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        if (currentWebView != null && currentWebView!!.canGoBack()) {
            currentWebView!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * A long press on a link or an image opens the link menu (ContextMenuItemClickListener).
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // Only links and images open the menu; any other hit returns with nothing shown.
        val result = (v as WebView).hitTestResult
        val imageMode = result.type == WebView.HitTestResult.IMAGE_TYPE ||
                result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
        if (!imageMode && result.type != WebView.HitTestResult.SRC_ANCHOR_TYPE) return
        contextUrl = result.extra
        val rows = resources.getStringArray(R.array.main_context_menu).toMutableList()
        // Row 6, saving the image, is only offered for an image.
        if (imageMode) rows[0] = getString(R.string.view_image) else rows.removeAt(6)
        val dialog = AlertDialog.Builder(this).setTitle(contextUrl)
            .setAdapter(ArrayAdapter(this, R.layout.listview_row, R.id.menu_name, rows), null).create()
        // For a link, the rows after 6 move up one place. The listener is given imageMode along
        // with the dialog.
        dialog.listView.onItemClickListener = ContextMenuItemClickListener(this, imageMode, menu, dialog)
        dialog.setOnDismissListener(ContextMenuDismissListener(this, menu))
        // The shader dims the page while the dialog is up.
        shader.visibility = View.VISIBLE
        dialog.show()
    }

    /**
     * Shows the tab: its page goes into the page area and the toolbar follows it.
     */
    fun selectTab(view: WebView) {
        val webRoot = findViewById<RelativeLayout>(R.id.webRoot)
        // At most one tab's WebView is attached to webRoot at a time.
        if (currentWebView !== view) currentWebView?.let { webRoot.removeView(it) }
        // Index 0 puts the page beneath webRoot's other children, such as the find bar. An
        // attached view is not added again, because adding a view that already has a parent
        // throws.
        if (view.parent == null) webRoot.addView(view, 0)
        currentWebView = view
        webSettings = view.settings
        swipeToRefresh.visibility = View.VISIBLE
        updateUi(this)
    }

    /**
     * Closes the tab; when it was the one shown, the tab after it (or else the one before) is
     * shown. The tabs store keeps the tabs still open.
     */
    fun closeTab(view: WebView) {
        // Taken before removal; afterwards it points at the tab that followed.
        val index = browser.indexOf(view)
        browser.remove(view)
        incognitoTabs.remove(view)
        findViewById<RelativeLayout>(R.id.webRoot).removeView(view)
        view.destroy()
        if (view === currentWebView) {
            // Cleared before selectTab, so selectTab does not try to detach the destroyed view.
            currentWebView = null
            // Closing index 1 of 3 shows the former index 2, which now sits at 1. Closing the last
            // tab, index 2, shows index 1.
            if (browser.isNotEmpty()) selectTab(browser[minOf(index, browser.size - 1)]) else {
                // With no tab, the page area takes no touches until a tab opens.
                swipeToRefresh.visibility = View.INVISIBLE
                updateUi(this)
            }
        }
        // The store is cleared and rewritten, so its keys always run from 0 to n-1 in tab order.
        val edit = tabPrefs.edit().clear()
        for ((i, tab) in browser.withIndex()) edit.putString(i.toString(), tab.title + "#keyandvalue#" + tab.url)
        edit.apply()
        updateTabs()
    }

    /**
     * Rebuilds the tab strip (its click listeners keep the index they were made with) and the
     * tab count.
     */
    fun updateTabs() {
        tabData.clear()
        // Newest first: with 3 tabs, strip position 0 shows browser[2], and its listener holds 2.
        for (i in browser.indices.reversed()) {
            val title = browser[i].title ?: ""
            val icon = faviconPrefs.getString(title, null)
            val bitmap = if (icon != null) Utils.decodeBase64Bitmap(icon)
                else Utils.drawTextOnDrawable(this, R.drawable.black_circle, title.take(1))
            tabData.add(TabData(bitmap, TabClickListener(this, i)))
        }
        tabAdapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.tab_count).text = browser.size.toString()
        findViewById<View>(R.id.close_tab_btn).setOnClickListener(
            if (currentWebView == null) null else TabSwitchClickListener(1, browser.indexOf(currentWebView), this))
    }

    /**
     * Opens the main menu; with a page, its first row holds forward, home, stop-or-reload,
     * bookmark and night mode.
     */
    fun showMenu() {
        val page = currentWebView != null
        val rows = resources.getStringArray(if (page) R.array.main_menu_page else R.array.main_menu)
        val textColor = if (ThemeUtils.isNightMode(this) || isIncognito(this)) Color.WHITE
            else ContextCompat.getColor(this, R.color.menu_item)
        popupMenu.setAdapter(MenuAdapter(this, textColor, rows, this, R.layout.listview_row, R.id.menu_name, rows))
        popupMenu.setBackgroundDrawable(GradientDrawable(GradientDrawable.Orientation.BL_TR, gradientColors)
            .apply { cornerRadius = Utils.dpToPx(this@MainActivity, 15).toFloat() })
        shader.visibility = View.VISIBLE
        popupMenu.show()
        if (page) {
            // The first row is inflated anew each time the menu opens.
            firstRow = layoutInflater.inflate(R.layout.main_menu_first_row, popupMenu.listView, false)
            forwardButton().setOnClickListener(MainMenuClickListener(0, this))
            // The button is dimmed, not disabled, when there is no forward history.
            forwardButton().alpha = if (currentWebView!!.canGoForward()) 1f else .3f
            firstRow.findViewById<View>(R.id.first_home).setOnClickListener(MainMenuClickListener(2, this))
            menuReloadButton = firstRow.findViewById(R.id.first_reload)
            // The progress bar shows while a page loads, so the button then stops the page instead
            // of reloading it.
            if (progress_bar.visibility == View.VISIBLE) {
                menuReloadButton.setOnClickListener(StopLoadingClickListener(1, BrowserController(this)))
                (menuReloadButton.getChildAt(0) as ImageView).setImageResource(R.drawable.ic_close)
            } else {
                menuReloadButton.setOnClickListener(MainMenuClickListener(1, this))
            }
            firstRow.findViewById<View>(R.id.first_bookmark).setOnClickListener(BookmarkClickListener(this))
            val night = firstRow.findViewById<LinearLayout>(R.id.first_night)
            night.alpha = if (ThemeUtils.isNightMode(this)) 1f else .3f
            night.setOnClickListener(NightModeClickListener(this, night))
            // ListPopupWindow's list exists only after show, so the header is added after the
            // first show.
            popupMenu.listView!!.addHeaderView(firstRow)
            // Shown again so the popup measures the first row too.
            popupMenu.show()
            // Needs firstRow, made just above.
            updateBookmarkState(this)
            if (ThemeUtils.isAnimationEnabled(this)) Handler().post(AnimateListRunnable(this))
        }
    }

    /**
     * firstRow exists only after showMenu has run with a page; before that this throws.
     */
    fun forwardButton(): View = firstRow.findViewById(R.id.first_forward)

    /**
     * A popup or dialog closed: the page is no longer dimmed, unless night mode dims it.
     */
    fun onPopupDismissed() {
        // In night mode the shader stays up, since it is the page's dimming.
        if (!ThemeUtils.isNightMode(this)) shader.visibility = View.INVISIBLE
    }

    /**
     * Row 11 of the main menu: puts the page on the home screen (ShortcutClickListener).
     */
    fun showShortcutDialog() {
        showLinkDialog(currentWebView!!.title, currentWebView!!.url, true)
    }

    /**
     * The dialog with a title and an address: OK saves a bookmark (BookmarkSaveListener), with a
     * button for a home-screen shortcut; or, shortcutOnly, OK makes the shortcut.
     */
    private fun showLinkDialog(title: String?, url: String?, shortcutOnly: Boolean) {
        val view = layoutInflater.inflate(R.layout.bookmark_dialog, null)
        val titleInput = view.findViewById<EditText>(R.id.bookmark_title)
        val urlInput = view.findViewById<EditText>(R.id.bookmark_url)
        titleInput.setText(title)
        urlInput.setText(url)
        val builder = AlertDialog.Builder(this).setView(view).setNegativeButton(R.string.cancel, null)
        if (shortcutOnly) {
            builder.setTitle(R.string.main_add_to_home)
                .setPositiveButton(R.string.ok, ShortcutClickListener(this, titleInput, urlInput, builder))
                .setOnDismissListener(DismissListener(this))
        } else {
            builder.setTitle(R.string.main_add_bookmark)
                .setPositiveButton(R.string.ok, BookmarkSaveListener(this, titleInput, urlInput, title ?: "", builder))
                .setNeutralButton(R.string.main_add_to_home, ShortcutClickListener(this, titleInput, urlInput, builder))
                .setOnDismissListener(DialogDismissListener(this))
        }
        shader.visibility = View.VISIBLE
        builder.show()
    }

    /**
     * Brings the toolbar back in place (page loads, end of a full-screen video).
     */
    fun resetToolbar() {
        // While a full-screen video is shown, the flag stays and the status bar stays hidden.
        if (fullscreenView == null) window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        toolbarLayout.animate().translationY(0f)
    }

    /**
     * Called as the page scrolls down (ToolbarScrollListener): shows the page in the toolbar's
     * room by sliding the toolbar away; resetToolbar brings it back.
     */
    fun hideToolbar() {
        // Moved by its own height, so it leaves its place completely.
        toolbarLayout.animate().translationY(-toolbarLayout.height.toFloat())
    }

    fun enterFullscreen() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun customView(): View? = fullscreenView

    fun setCustomView(view: View?) {
        fullscreenView = view
    }

    /**
     * Only valid after setCustomViewCallback; before that it throws.
     */
    fun customViewCallback(): WebChromeClient.CustomViewCallback = fullscreenCallback!!

    fun setCustomViewCallback(callback: WebChromeClient.CustomViewCallback) {
        fullscreenCallback = callback
    }

    /**
     * Paints the toolbar in the page's theme colour (dark in night mode and incognito).
     */
    fun setThemeColor(color: Int) {
        // 0 is no colour: the default light toolbar.
        themeColor = if (color == 0) Color.WHITE else color
        // themeColor keeps the page colour while night mode or incognito show a dark one, so
        // leaving night mode restores it through applyNightMode.
        val shown = if (ThemeUtils.isNightMode(this) || isIncognito(this)) {
            ContextCompat.getColor(this, if (ThemeUtils.isBlackTheme(this)) R.color.black else R.color.material_dark)
        } else themeColor
        toolbarLayout.setBackgroundColor(shown)
        editUrl.setTextColor(if (Utils.isDarkColor(shown)) Color.WHITE else Color.BLACK)
        applyBarColors(this)
    }

    fun currentColor() = themeColor

    /**
     * Keeps the current tab's title, favicon and theme colour in its recents entry.
     */
    @Suppress("DEPRECATION")
    fun updateTaskDescription() {
        // OR with Color.BLACK sets the alpha to 0xFF because the recents entry accepts only opaque
        // colours: 0x802196F3 becomes 0xFF2196F3.
        setTaskDescription(ActivityManager.TaskDescription(currentWebView?.title, faviconBitmap, themeColor or Color.BLACK))
    }

    /**
     * Stops the current page (StopLoadingClickListener, through the BrowserController).
     */
    fun stopLoading() {
        // reload_bar only serves as the click's source view.
        StopLoadingClickListener(0, BrowserController(this)).onClick(reload_bar)
    }

    /**
     * The tablet layout shows back, forward and reload in the toolbar instead of the tab count.
     */
    fun updateLayout(tablet: Boolean) {
        // In tablet mode back, forward and reload sit in the toolbar; the tab count is also hidden
        // when the setting asks for it.
        findViewById<View>(R.id.back_forward_reload).visibility = if (tablet) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tabCountLayout).visibility =
            if (tablet || ThemeUtils.isTabCountHidden(this)) View.GONE else View.VISIBLE
    }

    /**
     * Finds the page's theme-color meta; MainChromeClient reads it from Utils.
     */
    @SuppressLint("StaticFieldLeak")
    inner class ParseURL : AsyncTask<String, Void, Void?>() {
        override fun doInBackground(vararg urls: String): Void? {
            try {
                // With no theme-color meta, attr gives an empty string. On any failure the stored
                // colour is left as it was.
                Utils.setPageThemeColor(Jsoup.connect(urls[0]).get().select("meta[name=theme-color]").attr("content"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }

    companion object {
        @JvmStatic fun getBrowser(activity: MainActivity) = activity.browser
        @JvmStatic fun getPopupMenu(activity: MainActivity) = activity.popupMenu
        @JvmStatic fun getContextUrl(activity: MainActivity) = activity.contextUrl
        @JvmStatic fun getTypeface(activity: MainActivity) = activity.typeface
        @JvmStatic fun getBookmarks(activity: MainActivity) = activity.bookmarks
        @JvmStatic fun getLastQuery(activity: MainActivity) = activity.lastQuery
        @JvmStatic fun getSavedToolbarParams(activity: MainActivity) = activity.savedToolbarParams
        @JvmStatic fun setSavedToolbarParams(activity: MainActivity, params: ViewGroup.LayoutParams) {
            activity.savedToolbarParams = params
        }
        @JvmStatic fun setFindBarVisible(activity: MainActivity, visible: Boolean) {
            activity.findBarVisible = visible
        }
        @JvmStatic fun setTabsChanged(activity: MainActivity, changed: Boolean) {
            activity.tabsChanged = changed
        }
        /**
         * False while no tab is shown, as the set never holds null.
         */
        @JvmStatic fun isIncognito(activity: MainActivity) = activity.incognitoTabs.contains(activity.currentWebView)
        @JvmStatic fun isNewTabInBackground(activity: MainActivity) = ThemeUtils.isNewTabInBackground(activity)
        @JvmStatic fun getWebSettings(activity: MainActivity): WebSettings = activity.webSettings

        // The favicon for a home-screen shortcut: the page's, or the app's.
        @JvmStatic fun getIconBitmap(activity: MainActivity): Bitmap =
            activity.faviconBitmap ?: BitmapFactory.decodeResource(activity.resources, R.drawable.icon)

        // A short shake, for the button that was pressed.
        @JvmStatic fun shakeAnimation(activity: MainActivity): Animation =
            TranslateAnimation(0f, Utils.dpToPx(activity, 4).toFloat(), 0f, 0f).apply {
                duration = 300
                // Three back-and-forth swings of 4 dp within 300 ms.
                interpolator = CycleInterpolator(3f)
            }

        /**
         * Opens a tab on the URL with the handlers of a page; shown at once unless in the
         * background (a first tab is always shown).
         */
        @JvmStatic @JvmOverloads
        fun openTab(activity: MainActivity, url: String?, background: Boolean, incognito: Boolean = false) {
            val view = BrowserWebView(activity)
            view.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            view.webViewClient = BrowserWebViewClient(activity)
            view.webChromeClient = MainChromeClient(activity, view, activity)
            view.setDownloadListener(DownloadStartListener(activity))
            view.setOnTouchListener(LinkTouchListener(activity, view))
            view.setOnScrollChangeListener(ToolbarScrollListener(activity))
            // Lets a long press on the page reach onCreateContextMenu.
            activity.registerForContextMenu(view)
            // Recorded before selectTab, so the toolbar and menu colours already see the tab as
            // incognito.
            if (incognito) activity.incognitoTabs.add(view)
            activity.browser.add(view)
            // Applied to every tab, the new one included, before its first load.
            applySettings(activity)
            view.loadUrl(url)
            // A first tab is always shown, even when asked for in the background.
            if (!background || activity.currentWebView == null) activity.selectTab(view) else activity.updateTabs()
        }

        @JvmStatic
        fun openInNewTab(activity: MainActivity, url: String?, incognito: Boolean) {
            openTab(activity, url, false, incognito)
        }

        /**
         * What was typed in the URL bar: an address is loaded (http:// added when it has no
         * scheme), other words are searched for.
         */
        @JvmStatic
        fun loadQuery(activity: MainActivity, query: String) {
            activity.editUrl.clearFocus()
            val address = when {
                URLUtil.isValidUrl(query) -> query
                query.contains(".") && !query.contains(" ") -> "http://$query"
                else -> return runSearch(activity, query, isIncognito(activity))
            }
            // With no tab open, the address opens a new one.
            if (activity.currentWebView == null) openTab(activity, address, false) else activity.currentWebView!!.loadUrl(address)
        }

        /**
         * Searches for the words with the chosen search engine, in the current tab or a new one.
         */
        @JvmStatic
        fun runSearch(activity: MainActivity, query: String, incognito: Boolean) {
            activity.lastQuery = query
            // URLEncoder turns spaces into '+', so "red fox" becomes "red+fox".
            val url = ThemeUtils.getSearchEngine(activity) + URLEncoder.encode(query, "UTF-8")
            // incognito only matters when a new tab is opened.
            if (activity.currentWebView == null) openInNewTab(activity, url, incognito) else activity.currentWebView!!.loadUrl(url)
        }

        @JvmStatic
        fun setSearchUrl(activity: MainActivity, url: String) {
            ThemeUtils.setSearchEngine(activity, url)
        }

        /**
         * The toolbar follows the current tab: its title, favicon, colour and the tab strip.
         */
        @JvmStatic
        fun updateUi(activity: MainActivity) {
            val view = activity.currentWebView
            // Text typed into a focused URL bar is left as it is.
            if (!activity.editUrl.hasFocus()) activity.editUrl.setText(view?.title ?: view?.url)
            // Favicons and tab colours are stored under the page title.
            val icon = activity.faviconPrefs.getString(view?.title ?: "", null)
            if (icon != null) activity.favicon.setImageBitmap(Utils.decodeBase64Bitmap(icon)) else activity.favicon.setImageResource(R.drawable.icon)
            // Without coloured tabs, the toolbar is white.
            activity.setThemeColor(if (ThemeUtils.isColorTabsEnabled(activity)) activity.colorPrefs.getInt(view?.title ?: "", Color.WHITE) else Color.WHITE)
            activity.updateTabs()
        }

        /**
         * The URL bar lost focus: the toolbar's buttons come back as the layout has them.
         */
        @JvmStatic
        fun onUrlBarFocusLost(activity: MainActivity) {
            activity.updateLayout(ThemeUtils.isTabletMode(activity) || Utils.isTablet(activity))
        }

        @JvmStatic
        fun goHome(activity: MainActivity) {
            activity.currentWebView!!.loadUrl(ThemeUtils.getHomePage(activity))
        }

        @JvmStatic
        fun openDrawer(activity: MainActivity) {
            activity.findViewById<FlowingDrawer>(R.id.drawerLayout).openMenu(true)
        }

        // Losing focus puts the page's title back (UrlFocusListener).
        @JvmStatic
        fun resetUrlBar(activity: MainActivity) {
            activity.editUrl.clearFocus()
        }

        @JvmStatic
        fun refreshSuggestions(activity: MainActivity) {
            activity.editUrl.setAdapter(SuggestAdapter(activity, ThemeUtils.isNightMode(activity) || isIncognito(activity)))
        }

        /**
         * The bookmark button of the menu's first row is filled while the page is bookmarked.
         */
        @JvmStatic
        fun updateBookmarkState(activity: MainActivity) {
            // Returns until showMenu has built the first row.
            if (!activity::firstRow.isInitialized) return
            val url = activity.currentWebView?.url
            // A page counts as bookmarked only on an exact url match at the end of a stored entry.
            activity.firstRow.findViewById<ImageView>(R.id.first_bookmark_icon).setImageResource(
                if (url != null && activity.bookmarks.all.values.any { it.toString().endsWith("#keyandvalue#$url") }) R.drawable.ic_bookmark
                else R.drawable.ic_bookmark_border)
        }

        /**
         * Asks for a title for the link and saves it as a bookmark (BookmarkSaveListener).
         */
        @JvmStatic
        fun addBookmark(activity: MainActivity, title: String?, url: String?) {
            activity.showLinkDialog(title, url, false)
        }

        // The entry as the stores keep it: "title#keyandvalue#url".
        @JvmStatic
        fun addBookmark(activity: MainActivity, entry: String) {
            val parts = Utils.splitKeyValue(entry)
            // The entry must hold the separator. Without it, parts has one element and parts[1]
            // throws.
            addBookmark(activity, parts[0], parts[1])
        }

        /**
         * The find bar over the page: Enter searches, previous and next step through the matches.
         */
        @JvmStatic
        fun showFindBar(activity: MainActivity) {
            // The flag keeps a second find bar from being added.
            if (activity.findBarVisible) return
            val webRoot = activity.findViewById<RelativeLayout>(R.id.webRoot)
            val bar = activity.layoutInflater.inflate(R.layout.find_bar, webRoot, false)
            val findBox = bar.findViewById<EditText>(R.id.find_box)
            findBox.setOnKeyListener(FindBoxKeyListener(activity, findBox))
            bar.findViewById<View>(R.id.find_previous).setOnClickListener(FindNextClickListener(0, activity))
            bar.findViewById<View>(R.id.find_next).setOnClickListener(FindNextClickListener(1, activity))
            bar.findViewById<View>(R.id.find_close).setOnClickListener(FindBarCloseListener(activity, webRoot, bar))
            webRoot.addView(bar)
            activity.findBarVisible = true
            findBox.requestFocus()
        }

        @JvmStatic
        fun closeContextMenu(activity: MainActivity, menu: ContextMenu) {
            menu.close()
        }

        /**
         * Applies the settings to every tab's page.
         */
        @JvmStatic
        fun applySettings(activity: MainActivity) {
            // Every open tab is updated, so a changed setting reaches pages already loaded.
            for (view in activity.browser) {
                view.settings.javaScriptEnabled = ThemeUtils.isJavascriptEnabled(activity)
                view.settings.userAgentString = ThemeUtils.getUserAgent(activity)
                view.settings.textZoom = ThemeUtils.getFontSize(activity)
            }
        }

        /**
         * Night mode dims the page and darkens the toolbar and the suggestions.
         */
        @JvmStatic
        fun applyNightMode(activity: MainActivity) {
            activity.shader.visibility = if (ThemeUtils.isNightMode(activity)) View.VISIBLE else View.INVISIBLE
            activity.setThemeColor(activity.themeColor)
            refreshSuggestions(activity)
        }

        /**
         * With coloured system bars, the status bar takes the toolbar's colour.
         */
        @JvmStatic
        fun applyBarColors(activity: MainActivity) {
            // The alpha is forced to 0xFF here too, so the status bar is always opaque.
            activity.window.statusBarColor = if (ThemeUtils.isColoredSysbars(activity)) activity.themeColor or Color.BLACK else Color.BLACK
        }

        /**
         * The toolbar above the page, or below it with the toolbar_bottom setting.
         */
        @JvmStatic
        fun applyToolbarPosition(activity: MainActivity) {
            val toolbarParams = activity.toolbarLayout.layoutParams as RelativeLayout.LayoutParams
            val pageParams = activity.swipeToRefresh.layoutParams as RelativeLayout.LayoutParams
            if (ThemeUtils.isToolbarBottom(activity)) {
                // The opposite rule is removed first. With both ALIGN_PARENT_TOP and
                // ALIGN_PARENT_BOTTOM the toolbar would stretch over the parent's full height.
                toolbarParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                pageParams.removeRule(RelativeLayout.BELOW)
                pageParams.addRule(RelativeLayout.ABOVE, R.id.toolbarLayout)
            } else {
                toolbarParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                pageParams.removeRule(RelativeLayout.ABOVE)
                pageParams.addRule(RelativeLayout.BELOW, R.id.toolbarLayout)
            }
            // Setting the params again makes the layout apply the new rules.
            activity.toolbarLayout.layoutParams = toolbarParams
            activity.swipeToRefresh.layoutParams = pageParams
        }

        /**
         * The tab strip is shown unless the tabs live in the recents screen.
         */
        @JvmStatic
        fun applyTabSwitcher(activity: MainActivity) {
            activity.findViewById<View>(R.id.tabsLayout).visibility = if (ThemeUtils.isTabsInRecents(activity)) View.GONE else View.VISIBLE
        }
    }
}
