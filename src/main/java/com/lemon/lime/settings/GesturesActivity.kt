/*
 * Shows the gesture preferences as a themed settings screen with its own toolbar. onCreate picks
 * the theme before the superclass runs, loads the preferences and styles the list. onPostCreate
 * then rebuilds the view tree so that the toolbar and the list sit inside an inflated settings
 * root. The shared appTheme and themeValue fields are set in onCreate and reused later, so
 * onCreate must run before updateTaskDescription or onPostCreate.
 */
package com.lemon.lime.settings

import android.app.ActivityManager
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.os.Bundle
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

import app.util.CrashHandler
import app.util.ThemeUtils
import app.settings.listeners.GesturesBackListener
import app.settings.listeners.GesturesScrollListener

import com.lemon.lime.R

class GesturesActivity : PreferenceActivity() {

    lateinit var appTheme: Resources.Theme
    /**
     * Reused scratch holder: each resolveAttribute call overwrites its data, so read the color
     * right after resolving it.
     */
    lateinit var themeValue: TypedValue
    lateinit var titleView: TextView

    fun updateTaskDescription() {
        appTheme.resolveAttribute(R.attr.colorPrimary, themeValue, true)
        // themeValue.data now holds the resolved colorPrimary int, which becomes the header color
        // of this task in the recents list.
        val taskDescription = ActivityManager.TaskDescription(resources.getString(R.string.gestures), BitmapFactory.decodeResource(resources, R.drawable.ic_plus_black), themeValue.data)
        @Suppress("DEPRECATION")
        setTaskDescription(taskDescription)
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the closing screen uses the left and right slide animations
        // instead of the default transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        //Apply the theme according to the saved setting
        if (ThemeUtils.isDarkTheme(this)) {
            if (ThemeUtils.isBlackTheme(this)) {
                // setTheme must come before super.onCreate to affect the window and the inflated
                // views; light mode keeps the manifest theme.
                setTheme(R.style.FullAppThemeBlack)
            } else {
                setTheme(R.style.FullAppThemeDark)
            }
        }
        super.onCreate(savedInstanceState)

        //Install the crash handler
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))

        //Get a reference to the current Theme
        themeValue = TypedValue()
        appTheme = theme
        updateTaskDescription()

        //Set the default values for the preferences (R.xml.browser) if this is the first launch
        //Add the gesture preferences from the resource R.xml.gestures
        PreferenceManager.setDefaultValues(baseContext, R.xml.browser, false)
        // Because readAgain is false, the defaults from R.xml.browser are written only if they
        // have never been applied before.
        addPreferencesFromResource(R.xml.gestures)

        //Apply padding to the listview
        listView.setPadding(0, 0, 0, 0)

        //Animate the list if animations are enabled
        if (ThemeUtils.isAnimationEnabled(this)) {
            val context = this
            val id = R.anim.settings
            // With a delay of 0.3f, each list row starts its animation 30% of one animation's
            // duration after the row before it.
            listView.layoutAnimation = LayoutAnimationController(AnimationUtils.loadAnimation(context, id), 0.3f)
        }

        //Tint the list background with the primary color
        appTheme.resolveAttribute(R.attr.colorPrimary, themeValue, true)
        (listView.parent as View).setBackgroundColor(themeValue.data)

        //Hide the scroll bars
        listView.isVerticalScrollBarEnabled = false
    }

    override fun onPause() {
        super.onPause()

        updateTaskDescription()
    }

    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        //Handle the toolbar and window style
        val rootParent = findViewById<View>(android.R.id.list).parent.parent.parent as LinearLayout
        val toolbarLayout = LayoutInflater.from(this).inflate(R.layout.settings_toolbar, rootParent, false) as Toolbar

        @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
        titleView = toolbarLayout.findViewById<View>(R.id.title) as TextView
        titleView.setText(R.string.gestures)

        appTheme.resolveAttribute(R.attr.colorAccent, themeValue, true)
        titleView.setTextColor(themeValue.data)
        // The !! throws if the toolbar layout defines no navigation icon.
        toolbarLayout.navigationIcon!!.setTint(themeValue.data)

        rootParent.addView(toolbarLayout, 0)
        toolbarLayout.setNavigationOnClickListener(GesturesBackListener(this))

        val root = LayoutInflater.from(this).inflate(R.layout.settings_root, rootParent, false) as ViewGroup
        val settingsRoot = root.findViewById<View>(R.id.settings_root) as LinearLayout

        rootParent.removeView(toolbarLayout)
        settingsRoot.addView(toolbarLayout)

        val listView = listView
        val listParent = listView.parent as ViewGroup
        // A view can have only one parent, so the list is detached here; adding it while still
        // attached would throw IllegalStateException.
        listParent.removeView(getListView())
        settingsRoot.addView(listView)

        rootParent.removeAllViews()
        // The original children are cleared first, so the inflated root becomes the only child.
        rootParent.addView(root)

        // The listener is given the toolbar so that it can react to list scrolling.
        getListView().setOnScrollListener(GesturesScrollListener(this, toolbarLayout))
    }
}
