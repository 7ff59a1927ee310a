/*
 * Hosts the browser settings screen. onCreate picks a dark or black theme before the superclass
 * runs, loads the preference XML, opens four named preference stores and wires change and click
 * listeners to single preferences. onPostCreate then rebuilds the view tree so a themed toolbar
 * sits above the preference list inside an inflated root layout. A billing helper is created on
 * each start and disposed in onDestroy. The companion exposes private fields and methods through
 * functions that take the activity as a parameter, so code outside the class can refresh
 * summaries, show the confirmation dialog or clear the cache.
 */
package com.lemon.lime.settings

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceActivity
import android.preference.PreferenceManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.billing.BillingHelper
import app.settings.listeners.AlertDismissClickListener
import app.settings.listeners.BillingSetupLogListener
import app.settings.listeners.BrowserBackClickListener
import app.settings.listeners.BrowserDataClearListener
import app.settings.listeners.BrowserPreferenceChangeListener
import app.settings.listeners.BrowserPremiumUpdater
import app.settings.listeners.BrowserScrollListener
import app.util.CrashHandler
import app.util.ThemeUtils
import app.util.Utils
import com.lemon.lime.R
import java.io.File
import unnamed.BrowserSettingsPreferenceClickListener

/**
 * Built on the framework PreferenceActivity, so preferences are looked up by key with
 * findPreference and the list is reached through listView.
 */
class BrowserSettingsActivity : PreferenceActivity() {

    private lateinit var history: SharedPreferences
    private lateinit var icons: SharedPreferences
    /**
     * Handed out unchanged by getPrefKeys; the order of the keys is fixed here.
     */
    private var prefKeys = arrayOf(
            "background_playback", "def_user_agent", "secure_browsing",
            "adblock", "do_not_track", "javascript", "load_images",
            "cookies", "clear_cookies", "save_form_data", "caching",
            "clear_history", "clear_bookmarks", "clear_icons", "clear_cache")
    /**
     * Null before the first onStart and after finish or onDestroy, so every reader must allow for
     * null.
     */
    private var billingHelper: BillingHelper? = null

    private lateinit var defHomePage: EditTextPreference
    private lateinit var clearHistory: Preference
    private lateinit var clearTheCookies: Preference
    private lateinit var clearBookmarks: Preference
    private lateinit var customUserAgent: EditTextPreference
    private lateinit var defSearchEngine: ListPreference
    private lateinit var clearIcons: Preference
    // Kept in a field: shared preferences hold their listeners only weakly.
    private lateinit var prefsListener: BrowserPreferenceChangeListener
    private lateinit var updateHosts: Preference
    private lateinit var whiteList: Preference
    private lateinit var defSuggestionProvider: ListPreference
    private lateinit var defUserAgent: ListPreference

    /**
     * Reused for each theme attribute lookup; its data is read right after each resolveAttribute
     * call, before the next lookup overwrites it.
     */
    private lateinit var typedValue: TypedValue
    private lateinit var appTheme: Resources.Theme
    /**
     * Holds the application context rather than the activity, so it does not keep this screen's
     * views alive.
     */
    private lateinit var context: Context
    private lateinit var clearCache: Preference
    internal lateinit var bookmarks: SharedPreferences
    private lateinit var browserTabs: SharedPreferences
    private lateinit var title: TextView

    /**
     * Replaces the exit animation with a slide to the right; overridePendingTransition has to
     * follow super.finish to apply to this exit.
     */
    override fun finish() {
        billingHelper = null
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the preference views are inflated with it;
        // with neither dark nor black, the activity's existing theme stays.
        if (ThemeUtils.isDarkTheme(this)) {
            if (ThemeUtils.isBlackTheme(this)) {
                setTheme(com.lemon.lime.R.style.FullAppThemeBlack)
            } else {
                setTheme(com.lemon.lime.R.style.FullAppThemeDark)
            }
        }
        super.onCreate(savedInstanceState)

        // Replaces the process-wide handler for uncaught exceptions on every thread, not only for
        // this screen.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))

        typedValue = TypedValue()
        appTheme = theme
        applyTaskDescription()
        // With readAgain false the XML defaults are written only if they were never applied
        // before, so stored user choices are not overwritten.
        PreferenceManager.setDefaultValues(baseContext, R.xml.browser, false)
        context = applicationContext
        // Opened through the application, so the companion getters return the same instances any
        // other code gets for these names in this process.
        history = application.getSharedPreferences("history", Context.MODE_PRIVATE)
        bookmarks = application.getSharedPreferences("bookmarks", Context.MODE_PRIVATE)
        browserTabs = application.getSharedPreferences("browser_tabs", Context.MODE_PRIVATE)
        icons = application.getSharedPreferences("store_icons", Context.MODE_PRIVATE)
        addPreferencesFromResource(R.xml.browser)
        listView.setPadding(0, 0, 0, 0)

        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        prefsListener = BrowserPreferenceChangeListener(this)
        // Registered on the default store, the one addPreferencesFromResource writes to, so edits
        // made on this screen reach the listener.
        prefs!!.registerOnSharedPreferenceChangeListener(prefsListener)
        if (ThemeUtils.isAnimationEnabled(this)) {
            val resId = R.anim.settings
            // Each list row starts its animation 0.3 of the animation's duration after the row
            // before it.
            val controller = LayoutAnimationController(AnimationUtils.loadAnimation(this, resId), 0.3f)
            listView.layoutAnimation = controller
        }
        // With resolveRefs true, data holds the final color int, which is then painted on the
        // list's parent.
        appTheme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        val primaryColor = typedValue.data
        (listView.parent as View).setBackgroundColor(primaryColor)
        listView.isVerticalScrollBarEnabled = false
        defSuggestionProvider = findPreference("def_suggestion_provider") as ListPreference
        customUserAgent = findPreference("custom_user_agent") as EditTextPreference
        defSearchEngine = findPreference("def_search_engine") as ListPreference
        defHomePage = findPreference("def_home_page") as EditTextPreference
        defUserAgent = findPreference("def_user_agent") as ListPreference
        clearBookmarks = findPreference("clear_bookmarks")
        clearTheCookies = findPreference("clear_cookies")
        clearHistory = findPreference("clear_history")
        updateHosts = findPreference("update_hosts")
        clearIcons = findPreference("clear_icons")
        clearCache = findPreference("clear_cache")
        whiteList = findPreference("whitelist")


        // The handler uses the main looper because onCreate runs there; the premium update runs
        // about 100 ms later, after onCreate has returned.
        val handler = Handler()
        handler.postDelayed(BrowserPremiumUpdater(this), 100)
        // All six preferences share one listener class, told apart by the numbers 0 to 5 in the
        // order update_hosts, clear_history, clear_bookmarks, clear_icons, clear_cookies,
        // clear_cache.
        updateHosts.onPreferenceClickListener = BrowserSettingsPreferenceClickListener(0, this)
        clearHistory.onPreferenceClickListener = BrowserSettingsPreferenceClickListener(1, this)
        clearBookmarks.onPreferenceClickListener = BrowserSettingsPreferenceClickListener(2, this)
        clearIcons.onPreferenceClickListener = BrowserSettingsPreferenceClickListener(3, this)
        clearTheCookies.onPreferenceClickListener = BrowserSettingsPreferenceClickListener(4, this)
        clearCache.onPreferenceClickListener = BrowserSettingsPreferenceClickListener(5, this)
        // Runs last so enabled states and summaries show the stored values after the defaults were
        // applied.
        updateSummaries()
    }

    /**
     * dispose can throw IabAsyncInProgressException while an asynchronous billing operation runs;
     * it is printed and the reference is dropped anyway.
     */
    public override fun onDestroy() {
        super.onDestroy()
        if (billingHelper != null) {
            try {
                billingHelper!!.dispose()
            } catch (e: BillingHelper.IabAsyncInProgressException) {
                e.printStackTrace()
            }

        }
        billingHelper = null
    }

    public override fun onPause() {
        super.onPause()
        applyTaskDescription()
    }

    /**
     * Runs after onCreate, so the list and its framework parents exist. The toolbar is inflated
     * against the framework root, moved with the list into settings_root, and the emptied root
     * then gets the inflated layout, giving toolbar above list.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val content = findViewById<View>(android.R.id.list)
        val contentParent = content.parent
        // Relies on the list sitting three levels below a LinearLayout; any other framework layout
        // makes this cast throw.
        val root = contentParent.parent.parent as LinearLayout
        val bar = LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false) as Toolbar
        title = bar.findViewById<View>(R.id.title) as TextView
        title.setText(R.string.browser)
        appTheme.resolveAttribute(R.attr.colorAccent, typedValue, true)
        val accentColor = typedValue.data
        title.setTextColor(accentColor)
        // The !! throws if settings_toolbar defines no navigation icon.
        bar.navigationIcon!!.setTint(accentColor)
        root.addView(bar, 0)
        bar.setNavigationOnClickListener(BrowserBackClickListener(this))
        val view = LayoutInflater.from(this).inflate(R.layout.settings_root, root, false) as ViewGroup
        val rootView = view.findViewById<LinearLayout>(R.id.settings_root)
        // Both views are detached first because addView throws when a view still has a parent.
        root.removeView(bar)
        rootView.addView(bar)
        val listView = listView
        (listView.parent as ViewGroup).removeView(listView)
        rootView.addView(listView)
        // Drops the framework's original containers; only the inflated layout holding toolbar and
        // list remains.
        root.removeAllViews()
        root.addView(view)
        listView.setOnScrollListener(BrowserScrollListener(this, bar))
    }

    public override fun onStart() {
        super.onStart()
        val base64PublicKey = Utils.publicKey
        // A new helper is built each onStart, disposing the one it replaces; onDestroy disposes
        // the last one.
        billingHelper?.dispose()
        billingHelper = BillingHelper(this, base64PublicKey)
        billingHelper!!.startSetup(BillingSetupLogListener)
    }

    /**
     * Called from onCreate and on each pause; it overwrites typedValue, which is why onCreate
     * resolves colorPrimary again afterwards.
     */
    private fun applyTaskDescription() {
        appTheme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        val label = resources.getString(R.string.browser)
        // Icon shown for this task in the recent apps list
        val icon = BitmapFactory.decodeResource(resources, R.drawable.ic_settings)
        val color = typedValue.data
        setTaskDescription(ActivityManager.TaskDescription(label, icon, color))
    }

    /**
     * The option number passes to BrowserDataClearListener on the positive button. Window
     * animation and background are set after create, when the window exists, and before show.
     */
    private fun showConfirmDialog(option: Int) {
        val b = AlertDialog.Builder(this)
        b.setMessage(getString(R.string.question_continue_anyway))
        b.setPositiveButton(getString(R.string.ok), BrowserDataClearListener(this, option))
        b.setNegativeButton(getString(R.string.cancel), AlertDismissClickListener(b))
        val dialog = b.create()
        val window = dialog.window
        window!!.attributes.windowAnimations = R.style.DialogAnimation
        window.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dialog_bg))
        dialog.show()
    }

    /**
     * Called at the end of onCreate and through refreshSummariesFor. The ad-block preferences are
     * enabled only while ad blocking is on, and the block lists are initialised only then.
     */
    private fun updateSummaries() {
        if (ThemeUtils.isAdBlockEnabled(this)) {
            whiteList.isEnabled = true
            updateHosts.isEnabled = true
            Utils.initAdBlockLists(this)
        } else {
            whiteList.isEnabled = false
            updateHosts.isEnabled = false
        }
        defHomePage.summary = ThemeUtils.getHomePage(this)
        // Each summary is the label at the index where the stored value sits in the values array:
        // if the stored value is the third value, the summary is the third label. Labels and
        // values must be kept in the same order and length.
        var labels = resources.getStringArray(R.array.def_search_engines)
        var values = resources.getStringArray(R.array.def_search_engine_values)
        defSearchEngine.summary = labels[values.indexOf(ThemeUtils.getSearchEngine(this))]
        // The suggestion provider reuses the search engine labels with its own values array, so
        // both must list entries in the same order.
        labels = resources.getStringArray(R.array.def_search_engines)
        values = resources.getStringArray(R.array.def_suggestion_provider_values)
        defSuggestionProvider.summary = labels[values.indexOf(ThemeUtils.getSuggestionProvider(this))]
        labels = resources.getStringArray(R.array.def_user_agents)
        values = resources.getStringArray(R.array.def_user_agent_values)
        defUserAgent.summary = labels[values.indexOf(ThemeUtils.getUserAgent(this))]
    }

    companion object {


        /**
         * Lets code outside the class refresh the summaries shown on this activity.
         */
        fun refreshSummariesFor(r: BrowserSettingsActivity) {
            r.updateSummaries()
        }

        /**
         * Returns null outside the span from onStart to finish or onDestroy.
         */
        fun getBillingHelper(r: BrowserSettingsActivity) = r.billingHelper

        fun getPrefKeys(r: BrowserSettingsActivity) = r.prefKeys

        fun getIcons(r: BrowserSettingsActivity) = r.icons

        fun getHistory(r: BrowserSettingsActivity) = r.history

        fun getBrowserTabs(r: BrowserSettingsActivity) = r.browserTabs

        fun getBookmarks(r: BrowserSettingsActivity) = r.bookmarks

        fun getCustomUserAgent(r: BrowserSettingsActivity) = r.customUserAgent

        fun getContext(r: BrowserSettingsActivity) = r.context





        @JvmStatic
        fun showConfirmDialogFor(r: BrowserSettingsActivity, option: Int) {
            r.showConfirmDialog(option)
        }




        /**
         * Deletes the whole cache directory, the directory itself included; any exception is
         * printed and swallowed, which can leave the cache partly cleared.
         */
        @JvmStatic
        fun clearAppCache(context: Context) {
            try {
                deleteRecursive(context.cacheDir)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Deletes children before their directory, in list order, and the first failed deletion
         * stops the walk with false, leaving later entries in place. For cache holding sub/b.txt
         * and a.txt: b.txt, sub, a.txt, then cache. Null or a path that is neither directory nor
         * file gives false.
         */
        @JvmStatic
        fun deleteRecursive(f: File?): Boolean {
            if (f != null && f.isDirectory) {
                for (child in f.list()) {
                    if (!deleteRecursive(File(f, child))) {
                        return false
                    }
                }
                return f.delete()
            }
            return f != null && f.isFile && f.delete()
        }
    }
}
