/*
 * Runs a tabbed browser of WebViews inside an overlay window added through the WindowManager.
 * onCreate inflates the window, opens the preference stores and wires the controls, and each
 * onStartCommand then opens a tab for the intent's link. The companion's addTabFor, selectTabFor
 * and startLoad take a new tab from creation to its first load. updateTheme and refreshTabs
 * repaint the toolbar and tab strip from the shared tabColor, themeColor and currentWebView. The
 * companion's static getters and setters give the handlers access to this state.
 */
package com.lemon.lime

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.browser.BrowserChromeClient
import app.browser.BrowserViewClient
import app.browser.DownloadStarter
import app.browser.ItemClickListener
import app.browser.KeyListener
import app.browser.ResizeTouchListener
import app.browser.SettingsChangeListener
import app.browser.WebViewTouchListener
import app.util.ThemeUtils
import app.util.Utils
import java.io.File
import java.net.URLEncoder
import org.jsoup.Jsoup
import unnamed.FloatingTabClickListener
import unnamed.FloatingWindowClickListener
import unnamed.WebViewNavigationClickListener

/**
 * A small browser in an overlay window, started with the extra "link". Its handlers hold the
 * behaviour; this service holds the window's state and views.
 */
class FloatingWindow : Service() {

    /**
     * Every lateinit view and store is assigned in onCreate, so reading one before onCreate runs
     * throws.
     */
    lateinit var windowManager: WindowManager
    lateinit var layoutParams: WindowManager.LayoutParams
    lateinit var inflater: LayoutInflater
    lateinit var containerLayout: FrameLayout
    lateinit var root: View
    lateinit var shadow: View
    lateinit var blurView: ImageView
    lateinit var editUrl: AutoCompleteTextView
    lateinit var progressBar: ProgressBar
    lateinit var customViewContainer: FrameLayout
    lateinit var customViewCallback: WebChromeClient.CustomViewCallback
    lateinit var fullscreenButton: ImageView
    lateinit var bookmarkButton: ImageView
    /**
     * Values are "title#keyandvalue#url" entries; setupUrlBarOf keeps their URL part.
     */
    lateinit var history: SharedPreferences
    /**
     * updateTheme matches a page against the ends of these values, which have the same
     * title#keyandvalue#url form.
     */
    lateinit var bookmarks: SharedPreferences
    lateinit var browserTabs: SharedPreferences
    lateinit var colors: SharedPreferences
    /**
     * Favicons as Base64 strings, keyed by page title, as refreshTabs reads them.
     */
    lateinit var storeIcons: SharedPreferences
    /**
     * The current tab's settings, replaced by selectTabFor on each switch.
     */
    lateinit var webSettings: WebSettings
    // Preference listeners are held weakly, so the window keeps its own.
    private lateinit var settingsListener: SettingsChangeListener
    /**
     * Tabs in strip order; each FloatingTabClickListener holds its tab's index here as of the last
     * refreshTabs.
     */
    val webViews = ArrayList<WebView>()
    /**
     * Set only by selectTabFor, so it stays null until the first addTabFor.
     */
    private var currentWebView: WebView? = null
    var customView: View? = null
    var typeface: Typeface? = null
    // The current page drawn and Base64 encoded: the long-press menu's blurred backdrop.
    var pageSnapshot = ""
    /**
     * A colour string from ParseURL; when not null, updateTheme copies it into tabColor.
     */
    var themeColor: String? = null
    var contextUrl: String? = null
    /**
     * Starts as defaultColor and keeps the last theme colour until another replaces it.
     */
    var tabColor = 0
    var defaultColor = 0
    /**
     * The initial window size, set in onCreate to three quarters of the display width and half its
     * height.
     */
    var width = 0
    var height = 0
    var isFullScreen = false
    var dragMovesWindow = false
    // The text zoom from the settings (font_size).
    var textZoom = 100
    /**
     * The id of the latest start request, read by the handlers through getStartId.
     */
    var startId = 0
    var lastTouchDownTime = 0L

    /**
     * The service is only started and offers no binding.
     */
    override fun onBind(intent: Intent): IBinder? = null

    /**
     * Order matters: the views are found before the listeners need them, defaultColor is read
     * before tabColor copies it, and the window is added last, once fully wired.
     */
    override fun onCreate() {
        super.onCreate()
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        inflater = LayoutInflater.from(this)
        history = getSharedPreferences("history", MODE_PRIVATE)
        bookmarks = getSharedPreferences("bookmarks", MODE_PRIVATE)
        browserTabs = getSharedPreferences("browser_tabs", MODE_PRIVATE)
        colors = getSharedPreferences("colors", MODE_PRIVATE)
        storeIcons = getSharedPreferences("store_icons", MODE_PRIVATE)
        // root is inflated against containerLayout to get its layout params, without being
        // attached; the window manager is then given the one container.
        containerLayout = FrameLayout(this)
        root = inflater.inflate(R.layout.floating_window, containerLayout, false)
        containerLayout.addView(root)
        shadow = root.findViewById(R.id.fl_shadow)
        blurView = root.findViewById(R.id.fl_blur)
        editUrl = root.findViewById(R.id.fl_url)
        progressBar = root.findViewById(R.id.fl_progress)
        customViewContainer = root.findViewById(R.id.fl_custom_view)
        fullscreenButton = root.findViewById(R.id.fl_fullscreen)
        bookmarkButton = root.findViewById(R.id.fl_bookmark)

        // Uses the display's full size; for example, a 1080 by 1920 display gives a window of 810
        // by 960.
        val display = windowManager.defaultDisplay
        width = display.width * 3 / 4
        height = display.height / 2
        // TYPE_APPLICATION_OVERLAY from Android O and TYPE_PHONE before it; FLAG_NOT_TOUCH_MODAL
        // lets touches outside the window reach what lies beneath.
        layoutParams = WindowManager.LayoutParams(
            width, height,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT
        )
        // With top-start gravity, layoutParams.x and y are offsets from the screen's top-left
        // corner.
        layoutParams.gravity = Gravity.TOP or Gravity.START
        initPreferencesFor(this)
        // Must follow initPreferencesFor, which sets defaultColor; before that call, defaultColor
        // is 0.
        tabColor = defaultColor

        editUrl.setOnKeyListener(KeyListener(this))
        editUrl.onItemClickListener = ItemClickListener(this)
        // A drag moves the window, a quick second drag resizes it; a tap sets the tab colour from
        // the settings.
        root.findViewById<View>(R.id.fl_move).setOnTouchListener(ResizeTouchListener(this))
        root.findViewById<View>(R.id.fl_move).setOnClickListener(FloatingWindowClickListener(2, this))
        // Each FloatingWindowClickListener takes a number that picks its action; closeTab uses the
        // one built with 0 to close the window.
        root.findViewById<View>(R.id.fl_close).setOnClickListener(FloatingWindowClickListener(0, this))
        bookmarkButton.setOnClickListener(FloatingWindowClickListener(1, this))
        fullscreenButton.setOnClickListener(FloatingWindowClickListener(3, this))
        // Registered on four stores; colors and storeIcons are not among them, so changes there
        // are not reported.
        settingsListener = SettingsChangeListener(this)
        for (prefs in listOf(history, bookmarks, browserTabs, PreferenceManager.getDefaultSharedPreferences(this))) {
            prefs.registerOnSharedPreferenceChangeListener(settingsListener)
        }
        // Fills the completions from the history as it is now; later entries show only after
        // another setupUrlBarOf call.
        setupUrlBarOf(this)
        // Adding the container last means the window appears only after all its controls are
        // wired.
        windowManager.addView(containerLayout, layoutParams)
    }

    /**
     * Each start request opens one more tab in the same window. The intent is asserted non-null,
     * which START_NOT_STICKY supports, since the service is not restarted with a null intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        this.startId = startId
        addTabFor(this, intent!!.getStringExtra("link"))
        return START_NOT_STICKY
    }

    fun getCurrentWebView(): WebView? = currentWebView

    /**
     * Rebuilds the tab strip; the current tab wears the tab colour. With scroll, the strip is
     * scrolled to the current tab.
     */
    fun refreshTabs(scroll: Boolean) {
        // Removes and inflates every tab view again, so each call inflates once per open tab.
        val tabs = root.findViewById<LinearLayout>(R.id.fl_tabs)
        tabs.removeAllViews()
        for ((i, view) in webViews.withIndex()) {
            val tab = inflater.inflate(R.layout.floating_tab, tabs, false)
            val title = tab.findViewById<TextView>(R.id.fl_tab_title)
            // An untitled page shows its URL; a fresh tab may have neither, which leaves the label
            // empty.
            title.text = view.title ?: view.url
            // Without a stored icon for the title, the layout's default icon stays.
            storeIcons.getString(view.title, null)?.let {
                tab.findViewById<ImageView>(R.id.fl_tab_icon).setImageBitmap(Utils.decodeBase64Bitmap(it))
            }
            // Only the current tab is coloured; the others keep the layout's background.
            if (view === currentWebView) {
                tab.setBackgroundColor(tabColor)
                // isDarkColor counts luminance below 0.5 as dark: white text on a dark tab, black
                // on a light one.
                title.setTextColor(if (Utils.isDarkColor(tabColor)) Color.WHITE else Color.BLACK)
            }
            // The index i is fixed in the listener, so it holds only until webViews changes;
            // closeTab and selectTabFor rebuild the strip to renew it.
            tab.setOnClickListener(FloatingTabClickListener(0, i, this))
            tab.findViewById<View>(R.id.fl_tab_close).setOnClickListener(FloatingTabClickListener(1, i, this))
            tabs.addView(tab)
        }
        if (scroll) {
            // Child order matches webViews; if currentWebView is not found, indexOf gives -1,
            // getChildAt gives null and the strip scrolls to 0.
            val current = tabs.getChildAt(webViews.indexOf(currentWebView))
            // Posted so that the new children have been laid out and have left positions before
            // the scroll.
            root.findViewById<HorizontalScrollView>(R.id.fl_tabs_scroll).post {
                root.findViewById<HorizontalScrollView>(R.id.fl_tabs_scroll).smoothScrollTo(current?.left ?: 0, 0)
            }
        }
    }

    /**
     * Paints the toolbar in the page's theme colour (or the tab colour), shows whether the page is
     * bookmarked and keeps a snapshot of the page for the long-press menu.
     */
    fun updateTheme() {
        // A null themeColor leaves tabColor unchanged, so a page without a theme colour keeps the
        // previous one.
        if (themeColor != null) {
            tabColor = Color.parseColor(themeColor)
        }
        root.findViewById<View>(R.id.fl_toolbar).setBackgroundColor(tabColor)
        editUrl.setTextColor(if (Utils.isDarkColor(tabColor)) Color.WHITE else Color.BLACK)
        val url = currentWebView?.url
        // A page counts as bookmarked when any bookmark value ends with "#keyandvalue#" followed
        // by its URL, which is the title#keyandvalue#url entry form.
        bookmarkButton.setImageResource(
            if (url != null && bookmarks.all.values.any { it.toString().endsWith("#keyandvalue#$url") }) R.drawable.ic_bookmark
            else R.drawable.ic_bookmark_border
        )
        val page = root.findViewById<View>(R.id.fl_web_container)
        // Before the first layout, the container has no size and a zero-sized bitmap cannot be
        // created, so the old snapshot is kept.
        if (page.width > 0 && page.height > 0) {
            val snapshot = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
            // Drawing the container captures the shown WebView; the PNG and Base64 encoding then
            // run on the calling thread on every updateTheme.
            page.draw(Canvas(snapshot))
            pageSnapshot = Utils.bitmapToBase64(snapshot)
        }
        // Repaints the current tab in the new colour without scrolling the strip.
        refreshTabs(false)
    }

    fun closeTab(view: WebView) {
        // The index is taken before removal so the tab that stood before the closed one can be
        // picked.
        val index = webViews.indexOf(view)
        webViews.remove(view)
        // Removed before being destroyed, so webViews never holds a destroyed view.
        view.destroy()
        when {
            // Closing the last tab closes the window.
            webViews.isEmpty() -> FloatingWindowClickListener(0, this).onClick(view)
            // Picks the previous tab, or the new first tab when index 0 was closed; for example,
            // closing index 2 of four selects index 1.
            view === currentWebView -> selectTabFor(this, webViews[maxOf(0, index - 1)])
            else -> refreshTabs(false)
        }
    }

    /**
     * Looks up the page's theme-color meta in the background; updateTheme paints it.
     */
    @SuppressLint("StaticFieldLeak")
    inner class ParseURL : AsyncTask<String, Void, String?>() {
        /**
         * On a background thread, fetches the page with Jsoup and reads the theme-color meta.
         * Color.parseColor only checks the value: a missing or unparsable colour, or a network
         * error, gives null.
         */
        override fun doInBackground(vararg urls: String): String? = try {
            Jsoup.connect(urls[0]).get().select("meta[name=theme-color]").attr("content")
                .also { Color.parseColor(it) }
        } catch (e: Exception) {
            null
        }

        /**
         * On the main thread, stores the result, null included, and repaints.
         */
        override fun onPostExecute(result: String?) {
            themeColor = result
            updateTheme()
        }
    }

    /**
     * Static accessors for the handlers; each one only reads or writes the matching field of the
     * window.
     */
    companion object {
        @JvmStatic fun getWindowManager(window: FloatingWindow) = window.windowManager
        @JvmStatic fun getLayoutParams(window: FloatingWindow) = window.layoutParams
        @JvmStatic fun getContainerLayout(window: FloatingWindow) = window.containerLayout
        @JvmStatic fun getShadow(window: FloatingWindow) = window.shadow
        @JvmStatic fun getFullscreenButton(window: FloatingWindow) = window.fullscreenButton
        @JvmStatic fun getBookmarks(window: FloatingWindow) = window.bookmarks
        @JvmStatic fun getWebViews(window: FloatingWindow) = window.webViews
        @JvmStatic fun getStartId(window: FloatingWindow) = window.startId
        @JvmStatic fun getWidth(window: FloatingWindow) = window.width
        @JvmStatic fun getHeight(window: FloatingWindow) = window.height
        @JvmStatic fun getDefaultColor(window: FloatingWindow) = window.defaultColor
        @JvmStatic fun getTabColor(window: FloatingWindow) = window.tabColor
        @JvmStatic fun setTabColor(window: FloatingWindow, color: Int) {
            window.tabColor = color
        }
        @JvmStatic fun isFullScreen(window: FloatingWindow) = window.isFullScreen
        @JvmStatic fun setFullScreen(window: FloatingWindow, fullScreen: Boolean) {
            window.isFullScreen = fullScreen
        }

        /**
         * Loads what was typed: a URL as it is (http:// added when it has no scheme), anything
         * else as a search.
         */
        @JvmStatic
        fun startLoad(window: FloatingWindow, url: String) {
            // Clearing focus ends editing in the URL bar before the load starts.
            window.editUrl.clearFocus()
            // currentWebView must already be set, which is why addTabFor selects the tab before it
            // loads.
            window.currentWebView!!.loadUrl(
                when {
                    // isValidUrl accepts text that already carries a scheme, which is loaded
                    // unchanged.
                    URLUtil.isValidUrl(url) -> url
                    url.contains(".") && !url.contains(" ") -> "http://$url"
                    else -> ThemeUtils.getSearchEngine(window) + URLEncoder.encode(url, "UTF-8")
                }
            )
        }

        @JvmStatic
        fun addTabFor(window: FloatingWindow, url: String?) {
            // Each tab gets its own WebView, whose settings are read once, at creation.
            val webView = WebView(window)
            webView.settings.javaScriptEnabled = ThemeUtils.isJavascriptEnabled(window)
            // An empty agent string leaves the WebView's own default agent.
            webView.settings.userAgentString = ThemeUtils.getUserAgent(window)
            // A percentage, where 100 is normal size, as read by initPreferencesFor.
            webView.settings.textZoom = window.textZoom
            webView.webViewClient = BrowserViewClient(window)
            webView.webChromeClient = BrowserChromeClient(window, webView)
            webView.setDownloadListener(DownloadStarter(window))
            webView.setOnTouchListener(WebViewTouchListener(window, webView))
            // Added before selectTabFor so that refreshTabs finds the new tab in webViews and
            // scrolls to it.
            window.webViews.add(webView)
            selectTabFor(window, webView)
            // A null link opens the home page from the settings.
            startLoad(window, url ?: ThemeUtils.getHomePage(window))
        }

        @JvmStatic
        fun selectTabFor(window: FloatingWindow, view: WebView) {
            window.currentWebView = view
            window.webSettings = view.settings
            val container = window.root.findViewById<FrameLayout>(R.id.fl_web_container)
            // The container shows one WebView at a time; tabs removed from it are detached but not
            // destroyed.
            container.removeAllViews()
            container.addView(view)
            // A fresh tab has no URL yet, so the field is emptied.
            window.editUrl.setText(view.url)
            // The navigation buttons are rebound on each switch, since each
            // WebViewNavigationClickListener holds the view it acts on.
            window.root.findViewById<View>(R.id.fl_reload).setOnClickListener(WebViewNavigationClickListener(0, window, view))
            window.root.findViewById<View>(R.id.fl_back).setOnClickListener(WebViewNavigationClickListener(1, window, view))
            window.root.findViewById<View>(R.id.fl_forward).setOnClickListener(WebViewNavigationClickListener(2, window, view))
            // updateTheme already calls refreshTabs(false); the refreshTabs(true) after it
            // rebuilds the strip again and scrolls to the selected tab.
            window.updateTheme()
            window.refreshTabs(true)
        }

        /**
         * Offers the history's addresses as completions in the URL bar.
         */
        @JvmStatic
        fun setupUrlBarOf(window: FloatingWindow) {
            // Each value is split on "#keyandvalue#" and its last part, the URL, is kept; distinct
            // drops repeats so each address is offered once.
            val urls = window.history.all.values.map { Utils.splitKeyValue(it.toString()).last() }.distinct()
            // The adapter holds this snapshot of the list, so later history changes need another
            // call.
            window.editUrl.setAdapter(ArrayAdapter(window, android.R.layout.simple_dropdown_item_1line, urls))
        }

        /**
         * Reads the settings the window uses: its default colour, text zoom and font.
         */
        @JvmStatic
        fun initPreferencesFor(window: FloatingWindow) {
            // isDarkTheme follows night mode, giving the dark colour then and white otherwise.
            window.defaultColor = if (ThemeUtils.isDarkTheme(window)) ContextCompat.getColor(window, R.color.material_dark) else Color.WHITE
            // font_size is stored as a string, and a value that is not a number throws here.
            window.textZoom = ThemeUtils.getFontSize(window)
            // A font.ttf under lime/font on external storage replaces the default typeface;
            // without that file, typeface is null.
            val font = File(Environment.getExternalStorageDirectory(), "lime/font/font.ttf")
            window.typeface = if (font.isFile) Typeface.createFromFile(font) else null
        }
    }
}
