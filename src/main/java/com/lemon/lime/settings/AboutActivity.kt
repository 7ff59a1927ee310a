/*
 * Builds the About screen from the about preference XML, sets the version entry's summary to the
 * installed versionName, and hands its clicks to AboutPreferenceClickListener. Calls must run in
 * order: onCreate sets the theme before super.onCreate, then fills appTheme and typedValue, which
 * updateTaskDescription and onPostCreate read later. onPostCreate moves the ListView into a new
 * layout with a toolbar on top. The companion gives the listener the private tap count and the
 * toast it shows.
 */
package com.lemon.lime.settings

import android.app.ActivityManager
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.os.Bundle
import android.preference.PreferenceActivity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.settings.listeners.AboutPreferenceClickListener
import app.util.CrashHandler
import app.util.ThemeUtils
import com.lemon.lime.R

/**
 * About screen: shows the app's version; AboutPreferenceClickListener counts taps on it and the
 * fifth shows the easter egg.
 */
class AboutActivity : PreferenceActivity() {

    // Taps counted by AboutPreferenceClickListener since the last easter egg.
    private var tapCount = 0
    /**
     * Both are assigned in onCreate, and onPostCreate and updateTaskDescription read them, so
     * neither may run before that or lateinit throws.
     */
    lateinit var appTheme: Resources.Theme
    /**
     * This is shared scratch space: each resolveAttribute overwrites its data, so each colour is
     * read right after its own resolve.
     */
    lateinit var typedValue: TypedValue

    override fun finish() {
        super.finish()
        // Called after super.finish, so the closing animation is the reverse slide rather than the
        // default one.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the first inflated views already use it.
        if (ThemeUtils.isDarkTheme(this)) {
            // Black is only checked inside the dark branch, so the black style needs both settings
            // on; otherwise the activity keeps its current theme.
            if (ThemeUtils.isBlackTheme(this)) setTheme(R.style.FullAppThemeBlack) else setTheme(R.style.FullAppThemeDark)
        }
        super.onCreate(savedInstanceState)
        // Replaces the process-wide default handler, so uncaught exceptions on any thread go to
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))

        typedValue = TypedValue()
        appTheme = theme
        // This is the first point where appTheme and typedValue are set, so it is the earliest
        // safe call.
        updateTaskDescription()

        addPreferencesFromResource(R.xml.about)
        findPreference("version").also {
            it.summary = packageManager.getPackageInfo(packageName, 0).versionName
            it.onPreferenceClickListener = AboutPreferenceClickListener(this)
        }

        listView.setPadding(0, 0, 0, 0)
        // The resolved colorPrimary becomes the background of the list's parent.
        appTheme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        (listView.parent as View).setBackgroundColor(typedValue.data)
        listView.isVerticalScrollBarEnabled = false
    }

    override fun onPause() {
        super.onPause()
        // This runs again on pause, so the recents entry shows this screen's title, icon and
        // colour when the user leaves.
        updateTaskDescription()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // PreferenceActivity has no toolbar, so settings_toolbar is spliced in above the list,
        // as in the other settings screens.
        val root = findViewById<View>(android.R.id.list).parent.parent.parent as LinearLayout
        // Inflated with root so it gets root's layout params, but not attached yet. It is added to
        // innerRoot below.
        val toolbar = LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false) as Toolbar
        val title = toolbar.findViewById<TextView>(R.id.title)
        title.setText(R.string.about_title)
        appTheme.resolveAttribute(R.attr.colorAccent, typedValue, true)
        title.setTextColor(typedValue.data)
        // The !! throws if settings_toolbar defines no navigation icon.
        toolbar.navigationIcon!!.setTint(typedValue.data)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        val innerRoot = LayoutInflater.from(this).inflate(R.layout.settings_root, root, false) as ViewGroup
        innerRoot.findViewById<LinearLayout>(R.id.settings_root).also {
            it.addView(toolbar)
            (listView.parent as ViewGroup).removeView(listView)
            it.addView(listView)
        }
        // Root is cleared only after the list has been moved out, then innerRoot takes the whole
        // screen.
        root.removeAllViews()
        root.addView(innerRoot)
    }

    fun updateTaskDescription() {
        appTheme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        setTaskDescription(ActivityManager.TaskDescription(
            resources.getString(R.string.about_title), BitmapFactory.decodeResource(resources, R.drawable.ic_info_outline), typedValue.data))
    }

    companion object {
        /**
         * The companion accessors give AboutPreferenceClickListener the private tap count.
         */
        @JvmStatic
        fun getTapCount(activity: AboutActivity) = activity.tapCount

        @JvmStatic
        fun setTapCount(activity: AboutActivity, value: Int) {
            activity.tapCount = value
        }

        @JvmStatic
        fun triggerEasterEgg(activity: AboutActivity) {
            Toast.makeText(activity, R.string.about_easter_egg, Toast.LENGTH_LONG).show()
        }
    }
}
