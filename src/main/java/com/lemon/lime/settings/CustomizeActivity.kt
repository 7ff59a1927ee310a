/*
 * Builds the customization settings screen from the customize preference XML. onCreate picks the
 * dark or black theme before the base class builds any views. It registers a shared-preferences
 * listener, loads the preferences, styles the list and fills in the summaries. onPostCreate then
 * rebuilds the window: it inflates a toolbar and moves the toolbar and the preference list into a
 * settings_root layout. Each onStart replaces the billing helper, and finish or onDestroy disposes
 * the last one. updateSummaries and updateTaskDescription read theme settings and theme colors
 * through ThemeUtils and the shared typedValue.
 */
package com.lemon.lime.settings

import android.app.ActivityManager
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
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
import androidx.appcompat.widget.Toolbar
import app.billing.BillingHelper
import app.settings.listeners.BackButtonListener
import app.settings.listeners.BillingSetupLogger
import app.settings.listeners.CustomizePremiumUpdater
import app.settings.listeners.PrefsChangeListener
import app.settings.listeners.ToolbarScrollListener
import app.util.CrashHandler
import app.util.ThemeUtils
import app.util.Utils
import com.lemon.lime.R

class CustomizeActivity : PreferenceActivity() {

    /**
     * Null until onStart runs and again after finish or onDestroy, which is why every use outside
     * onStart checks for null first.
     */
    var iabHelper: BillingHelper? = null

    /**
     * Scratch holder reused by every resolveAttribute call in this class; its data is only valid
     * until the next resolve, so each caller reads it right after resolving.
     */
    lateinit var typedValue: TypedValue
    lateinit var appTheme: Resources.Theme
    lateinit var title: TextView
    // Kept in a field: shared preferences hold their listeners only weakly.
    private lateinit var prefsListener: PrefsChangeListener
    val prefKeys = arrayOf(
        "colored_sysbars",
        "floating_window_color",
        "night_mode_color",
        "animate_list",
        "blur",
        "font_size"
    )

    /**
     * The helper is disposed before super.finish, so no billing work outlives the screen's exit;
     * the slide transition then animates the close.
     */
    override fun finish() {
        iabHelper?.dispose()
        iabHelper = null
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Themes must be set before super.onCreate to reach the inflated views; black is only
        // checked inside the dark branch, so a black setting without dark keeps the default theme.
        if (ThemeUtils.isDarkTheme(this)) {
            if (ThemeUtils.isBlackTheme(this)) setTheme(R.style.FullAppThemeBlack) else setTheme(R.style.FullAppThemeDark)
        }

        super.onCreate(savedInstanceState)
        // Installs a process-wide handler, replacing whatever handler was set before this screen
        // opened.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))

        typedValue = TypedValue()
        appTheme = theme
        // Needs typedValue and appTheme assigned just above, since it resolves colorPrimary
        // through them.
        updateTaskDescription()

        // Passing true reads the XML defaults even after another screen has set them (one flag for
        // all); values the user has already set are not reset.
        PreferenceManager.setDefaultValues(baseContext, R.xml.customize, true)
        // The listener receives this activity and is registered before the preferences are
        // inflated, so changes made on this screen reach it.
        prefsListener = PrefsChangeListener(this)
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        preferences.registerOnSharedPreferenceChangeListener(prefsListener)
        this.addPreferencesFromResource(R.xml.customize)

        listView.setPadding(0, 0, 0, 0)

        if (ThemeUtils.isAnimationEnabled(this)) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.settings)
            // A delay of 0.3 starts each row's animation 30% of the animation's duration after the
            // row before it.
            val controller = LayoutAnimationController(animation, 0.3f)
            listView.layoutAnimation = controller
        }

        appTheme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        val color = typedValue.data
        (listView.parent as View).setBackgroundColor(color)
        listView.isVerticalScrollBarEnabled = false
        // Must follow addPreferencesFromResource, because findPreference returns nothing until the
        // XML has been loaded.
        updateSummaries()
        // Handler() binds to the main thread's looper, so the updater runs there about 100 ms
        // after onCreate returns.
        Handler().postDelayed(CustomizePremiumUpdater(this), 100)
    }

    override fun onDestroy() {
        super.onDestroy()

        if (iabHelper != null) try {
            iabHelper!!.dispose()
        } catch (e: BillingHelper.IabAsyncInProgressException) {
            e.printStackTrace()
        }
        iabHelper = null
    }

    override fun onPause() {
        super.onPause()
        updateTaskDescription()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        val list = findViewById<View>(android.R.id.list)
        // Relies on the list sitting three levels below a LinearLayout; any other hierarchy makes
        // this cast throw.
        val root = list.parent.parent.parent as LinearLayout

        // Inflating with root but attachToRoot false gives the toolbar root's layout params
        // without adding it yet.
        val toolbar = LayoutInflater.from(this).inflate(
            R.layout.settings_toolbar, root, false
        ) as Toolbar
        title = toolbar.findViewById(R.id.title)
        title.setText(R.string.customize)
        appTheme.resolveAttribute(R.attr.colorAccent, typedValue, true)
        val color = typedValue.data
        title.setTextColor(color)
        // The toolbar layout must define a navigation icon, otherwise this dereference throws.
        toolbar.navigationIcon!!.setTint(color)

        root.addView(toolbar, 0)
        toolbar.setNavigationOnClickListener(
            BackButtonListener(this)
        )

        val innerRoot = LayoutInflater.from(this).inflate(
            R.layout.settings_root, root, false) as ViewGroup

        // Move the toolbar and the list into the custom settings root layout
        innerRoot.findViewById<LinearLayout>(R.id.settings_root).also {
            // A view can have only one parent, so the toolbar and list are detached before being
            // added to the new layout; addView would throw otherwise.
            root.removeView(toolbar)
            it.addView(toolbar)

            val lv = listView
            val lvParent = lv.parent as ViewGroup
            lvParent.removeView(lv)
            it.addView(lv)
        }

        // Clearing root leaves innerRoot, holding the toolbar and list, as its only child.
        root.removeAllViews()
        root.addView(innerRoot)

        listView.setOnScrollListener(
            ToolbarScrollListener(this, toolbar)
        )
    }

    override fun onStart() {
        super.onStart()
        // A fresh helper is built on every start; the one it replaces is disposed here, the last
        // one on finish or in onDestroy.
        iabHelper?.dispose()
        // Utils.publicKey goes to the helper unchanged.
        iabHelper =
            BillingHelper(
                this,
                Utils.publicKey
            )
        iabHelper!!.startSetup(BillingSetupLogger)
    }

    fun updateSummaries() {
        // Black theme gets the AMOLED summary; every other case, including light themes, gets the
        // Material dark one.
        if (ThemeUtils.isBlackTheme(this)) (findPreference("night_mode_color") as Preference).also {
            it.summary = resources.getString(R.string.amoled)
        }
        else (findPreference("night_mode_color") as Preference).also {
            it.summary = resources.getString(R.string.material_dark)
        }

        (findPreference("tab_switcher") as Preference).also {
            // Order decides precedence: when tabs-in-recents and tablet mode are both on, the
            // summary shows tabs in recents.
            it.summary = when {
                ThemeUtils.isTabsInRecents(this) -> getString(R.string.tabs_in_recents)
                ThemeUtils.isTabletMode(this) -> getString(R.string.force_tablet_mode)
                else -> getString(R.string.default_)
            }
        }

        (findPreference("tab_switcher_animation") as Preference).also {
            it.summary = when {
                ThemeUtils.isCarousel(this) -> getString(R.string.carousel)
                ThemeUtils.isCircle(this) -> getString(R.string.circle)
                ThemeUtils.isCircleScale(this) -> getString(R.string.circle_scale)
                ThemeUtils.isGallery(this) -> getString(R.string.gallery)
                ThemeUtils.isRotate(this) -> getString(R.string.rotate)
                else -> getString(R.string.scale)
            }
        }

        (findPreference("font_size") as Preference).also {
            // Only 25, 50, 150 and 200 have their own labels; any other value, for example 100 or
            // 75, shows as normal.
            val size = ThemeUtils.getFontSize(this)
            it.summary = when (size) {
                25 -> getString(R.string.smallest_)
                50 -> getString(R.string.small_)
                150 -> getString(R.string.large_)
                200 -> getString(R.string.largest_)
                else -> getString(R.string.normal_)
            }
        }
    }

    fun updateTaskDescription() {
        // Resolves colorPrimary again because onPostCreate may have left colorAccent in
        // typedValue.
        appTheme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        setTaskDescription(ActivityManager.TaskDescription(
            resources.getString(R.string.customize), BitmapFactory.decodeResource(resources, R.drawable.ic_settings), typedValue.data)
        )
    }
}
