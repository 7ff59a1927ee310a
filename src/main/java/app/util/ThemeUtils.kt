package app.util

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.preference.PreferenceManager

/**
 * Every setting the app reads or writes, each from the key that res/xml declares, with the same
 * default as there (prefs, browser, customize, gestures). needs_intro and the counters are kept
 * here only.
 */
object ThemeUtils {

    /**
     * Read anew on each call, so a changed setting shows up on the next call.
     */
    private fun prefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    // Customize

    @JvmStatic
    fun isNightMode(context: Context): Boolean = prefs(context).getBoolean("night_mode", false)

    /**
     * The settings screens go dark with night mode: a night mode colour change made while night
     * mode is on recreates CustomizeActivity to repaint it (PrefsChangeListener).
     */
    @JvmStatic
    fun isDarkTheme(context: Context): Boolean = isNightMode(context)

    @JvmStatic
    fun isBlackTheme(context: Context): Boolean = prefs(context).getString("night_mode_color", "material_dark") == "amoled"

    @JvmStatic
    fun isColoredSysbars(context: Context): Boolean = prefs(context).getBoolean("colored_sysbars", true)

    @JvmStatic
    fun getFloatingWindowColor(context: Context): Int = Color.parseColor(prefs(context).getString("floating_window_color", "#FFFFFF"))

    @JvmStatic
    fun isAnimationEnabled(context: Context): Boolean = prefs(context).getBoolean("animate_list", true)

    @JvmStatic
    fun getFontSize(context: Context): Int = prefs(context).getString("font_size", "100")!!.toInt()

    /**
     * tab_switcher holds one value, so this and isTabletMode are never both true; "default" makes
     * both false.
     */
    @JvmStatic
    fun isTabsInRecents(context: Context): Boolean = prefs(context).getString("tab_switcher", "default") == "tabs_in_recents"

    @JvmStatic
    fun isTabletMode(context: Context): Boolean = prefs(context).getString("tab_switcher", "default") == "force_tablet"

    @JvmStatic
    fun isCarousel(context: Context): Boolean = getTabSwitcherAnimation(context) == "carousel"

    @JvmStatic
    fun isCircle(context: Context): Boolean = getTabSwitcherAnimation(context) == "circle"

    @JvmStatic
    fun isCircleScale(context: Context): Boolean = getTabSwitcherAnimation(context) == "circle_scale"

    @JvmStatic
    fun isGallery(context: Context): Boolean = getTabSwitcherAnimation(context) == "gallery"

    @JvmStatic
    fun isRotate(context: Context): Boolean = getTabSwitcherAnimation(context) == "rotate"

    /**
     * The default "scale" matches none of the five checks above.
     */
    private fun getTabSwitcherAnimation(context: Context) = prefs(context).getString("tab_switcher_animation", "scale")

    @JvmStatic
    fun isToolbarBottom(context: Context): Boolean = prefs(context).getBoolean("toolbar_bottom", false)

    @JvmStatic
    fun isColorTabsEnabled(context: Context): Boolean = prefs(context).getBoolean("color_tabs", true)

    @JvmStatic
    fun isFaviconsEnabled(context: Context): Boolean = prefs(context).getBoolean("favicons", true)

    @JvmStatic
    fun isTabCountHidden(context: Context): Boolean = prefs(context).getBoolean("hide_tab_count", false)

    @JvmStatic
    fun isToastOnTop(context: Context): Boolean = prefs(context).getBoolean("toast_on_top", false)

    /**
     * Whether a page's theme-color meta is looked up (ParseURL), in the browser and the floating
     * window.
     */
    @JvmStatic
    fun isUrlParsingEnabled(context: Context): Boolean = prefs(context).getBoolean("url_parsing", true)

    /**
     * Whether the floating window's address field shows the page address.
     */
    @JvmStatic
    fun isUrlBarEnabled(context: Context): Boolean = prefs(context).getBoolean("url_bar", true)

    @JvmStatic
    fun isGoogleLogoEnabled(context: Context): Boolean = prefs(context).getBoolean("google_logo", false)

    // Browser

    @JvmStatic
    fun getHomePage(context: Context): String = prefs(context).getString("def_home_page", "https://www.google.com/")!!

    /**
     * The search URL, to which the query is appended.
     */
    @JvmStatic
    fun getSearchEngine(context: Context): String? = prefs(context).getString("def_search_engine", "https://www.google.com/search?q=")

    /**
     * Takes effect on the next getSearchEngine call.
     */
    @JvmStatic
    fun setSearchEngine(context: Context, url: String) {
        prefs(context).edit().putString("def_search_engine", url).apply()
    }

    @JvmStatic
    fun getSuggestionProvider(context: Context): String? = prefs(context).getString("def_suggestion_provider", "google")

    /**
     * The chosen entry of def_user_agent_values: "" gives the WebView's own agent.
     */
    @JvmStatic
    fun getUserAgent(context: Context): String? = prefs(context).getString("def_user_agent", "")

    @JvmStatic
    fun isAdBlockEnabled(context: Context): Boolean = prefs(context).getBoolean("adblock", false)

    /**
     * Images are blocked when the "load images" setting is off.
     */
    @JvmStatic
    fun isImageBlocked(context: Context): Boolean = !prefs(context).getBoolean("load_images", true)

    /**
     * The "do not track" setting: links are then loaded with the DNT header.
     */
    @JvmStatic
    fun isDoNotTrackEnabled(context: Context): Boolean = prefs(context).getBoolean("do_not_track", false)

    @JvmStatic
    fun isJavascriptEnabled(context: Context): Boolean = prefs(context).getBoolean("javascript", true)

    @JvmStatic
    fun isSessionKept(context: Context): Boolean = prefs(context).getBoolean("keep_session", true)

    @JvmStatic
    fun isLinkSharingEnabled(context: Context): Boolean = prefs(context).getBoolean("link_sharing", false)

    @JvmStatic
    fun isNewTabInBackground(context: Context): Boolean = prefs(context).getBoolean("new_tab_background", false)

    @JvmStatic
    fun isFaviconSaveEnabled(context: Context): Boolean = prefs(context).getBoolean("save_favicons", true)

    // Gestures

    @JvmStatic
    fun isLeftSide(context: Context): Boolean = prefs(context).getBoolean("left_side", false)

    // Kept by the app itself

    @JvmStatic
    fun needsIntro(context: Context): Boolean = prefs(context).getBoolean("needs_intro", true)

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) {
        // apply returns before the disk write; reads in this process already see the new value.
        prefs(context).edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun getIntPref(context: Context, key: String): Int = prefs(context).getInt(key, 0)

    @JvmStatic
    fun setIntPref(context: Context, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }

    @JvmStatic
    fun saveLink(context: Context, key: String, url: String) {
        // Any key is accepted and shares the file with the settings, so a key equal to a setting's
        // would overwrite that setting.
        prefs(context).edit().putString(key, url).apply()
    }
}
