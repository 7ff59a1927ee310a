/*
 * Copies the app's shared-preference XML files (preferences, history, bookmarks, tabs, stored
 * icons) between the app's data directory and a backup folder on external storage, behind a themed
 * settings screen. onCreate applies the theme, builds a source File and a matching backup File for
 * each of the five files, and attaches a click listener with codes 0, 1 and 2 to the backup,
 * restore and delete preferences. performAction opens a checkbox dialog for one of those codes,
 * and its OK listener receives the mode and all five checkboxes. onPostCreate runs once the view
 * tree exists and moves the stock preference list under a custom toolbar layout.
 */
package com.lemon.lime.settings

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.os.Environment
import android.preference.Preference
import android.preference.PreferenceActivity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.lemon.lime.R
import app.settings.listeners.BackupBackClickListener
import app.settings.listeners.BackupDialogClickListener
import app.settings.listeners.DialogBuilderDismissListener
import app.util.CrashHandler
import app.util.ThemeUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import unnamed.BackupRestorePreferenceClickListener
import unnamed.CheckBoxClickListener

class BackupRestoreActivity : PreferenceActivity() {
    private lateinit var backupDirPath: String
    private lateinit var appRootPath: String
    private lateinit var restore: Preference
    private lateinit var backup: Preference
    private lateinit var delete: Preference
    /**
     * Source files under shared_prefs; each has a counterpart among the Out fields below with the
     * same file name in the backup folder.
     */
    lateinit var prefs: File
    lateinit var historyList: File
    lateinit var bookmarksList: File
    lateinit var browserTabs: File
    lateinit var storedIconsList: File
    lateinit var backupDir: File
    lateinit var prefsOut: File
    lateinit var historyListOut: File
    lateinit var bookmarksListOut: File
    lateinit var browserTabsOut: File
    lateinit var storedIconsListOut: File
    private lateinit var typedValue: TypedValue
    private lateinit var appTheme: Resources.Theme
    private lateinit var title: TextView

    /**
     * Every close of this screen, however it is triggered, plays the slide-out transition.
     */
    override fun finish() {
        super.finish() // call this to finish the current activity
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    @SuppressLint("SdCardPath")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so that the views inflated afterwards pick
        // it up; the black variant is only checked when dark mode is on.
        if (ThemeUtils.isDarkTheme(this)) {
            if (ThemeUtils.isBlackTheme(this)) {
                setTheme(R.style.FullAppThemeBlack)
            } else {
                setTheme(R.style.FullAppThemeDark)
            }
        }

        super.onCreate(savedInstanceState)

        // This replaces the process-wide default handler each time the activity is created.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))

        // typedValue is a single scratch object shared by every resolveAttribute call in this
        // class, so each caller reads data right after resolving, before another call overwrites
        // it.
        typedValue = TypedValue()
        appTheme = theme

        // Must come after typedValue and appTheme are assigned, because updateTaskDescription
        // reads both.
        updateTaskDescription()

        addPreferencesFromResource(R.xml.backup)

        listView.setPadding(0, 0, 0, 0)

        // With a delay of 0.3, each list row starts its animation 0.3 of the animation's duration
        // after the row before it.
        if (ThemeUtils.isAnimationEnabled(this)) {
            val controller = LayoutAnimationController(
                    AnimationUtils.loadAnimation(this, R.anim.settings), 0.3f)
            listView.layoutAnimation = controller
        }

        appTheme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        val color: Int = typedValue.data
        (listView.parent as View).setBackgroundColor(color)

        listView.isVerticalScrollBarEnabled = false

        val root: File = Environment.getExternalStorageDirectory()

        // The trailing slash matters because file names are appended by plain concatenation, e.g.
        // a dataDir of /data/x gives /data/x/shared_prefs/history.xml.
        appRootPath = applicationInfo.dataDir + "/shared_prefs/"
        backupDirPath = root.absolutePath + "/lime/backup/"

        // Only a path is stored here; this method does not create the directory.
        backupDir = File(backupDirPath)

        prefs = File(appRootPath + "com.lemon.lime_preferences.xml")
        historyList = File(appRootPath + "history.xml")
        bookmarksList = File(appRootPath + "bookmarks.xml")
        browserTabs = File(appRootPath + "browser_tabs.xml")
        storedIconsList = File(appRootPath + "store_icons.xml")

        prefsOut = File(backupDirPath + "com.lemon.lime_preferences.xml")
        historyListOut = File(backupDirPath + "history.xml")
        bookmarksListOut = File(backupDirPath + "bookmarks.xml")
        browserTabsOut = File(backupDirPath + "browser_tabs.xml")
        storedIconsListOut = File(backupDirPath + "store_icons.xml")

        // The keys must match those in R.xml.backup; a missing key gives null, which fails when it
        // is assigned to these non-null properties.
        backup = findPreference("backup")
        restore = findPreference("restore")
        delete = findPreference("delete")

        // These codes are the same values that showBackupRestorePopup switches on: 0 backup, 1
        // restore, 2 delete.
        backup.onPreferenceClickListener = BackupRestorePreferenceClickListener(0, this)
        restore.onPreferenceClickListener = BackupRestorePreferenceClickListener(1, this)
        delete.onPreferenceClickListener = BackupRestorePreferenceClickListener(2, this)
    }

    override fun onPause() {
        super.onPause()
        // Refreshing on pause keeps this screen's label, icon and primary color on the task in the
        // recents list.
        updateTaskDescription()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Goes up three parents from the framework's list view; the cast throws if that layout is
        // not nested exactly this way.
        val root = findViewById<View>(android.R.id.list)
                .parent
                .parent
                .parent as LinearLayout

        // Passing root with attachToRoot false gives the toolbar layout params from root without
        // adding it.
        val bar = LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false) as Toolbar
        title = bar.findViewById(R.id.title)
        title.setText(R.string.backup_restore)

        appTheme.resolveAttribute(R.attr.colorAccent, typedValue, true)
        val accent = typedValue.data

        title.setTextColor(accent)

        val backArrow = bar.navigationIcon
        // Throws if the toolbar layout defines no navigation icon.
        backArrow!!.setTint(accent)

        root.addView(bar, 0)

        bar.setNavigationOnClickListener(BackupBackClickListener(this))

        // Move the toolbar and the preference list into the custom settings layout
        val content = LayoutInflater.from(this)
                .inflate(R.layout.settings_root, root, false) as ViewGroup

        val contentRoot = content.findViewById<LinearLayout>(R.id.settings_root)

        val oldContent = listView

        root.removeView(bar)
        (listView.parent as ViewGroup).removeView(listView)

        contentRoot.addView(bar)

        contentRoot.addView(oldContent)

        // After clearing, the inflated settings_root layout holding the toolbar and list is root's
        // only child.
        root.removeAllViews()
        root.addView(content)
    }

    /**
     * A value outside 0 to 2 leaves the dialog without a title, but the value is still passed on
     * to the OK listener.
     */
    private fun showBackupRestorePopup(value: Int) {
        val mLayoutInflater = getSystemService(
                Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val view = mLayoutInflater.inflate(R.layout.popup_backup_restore, null)
        val builder = AlertDialog.Builder(this)

        when (value) {
            0 -> builder.setTitle(getString(R.string.items_to_backup))
            1 -> builder.setTitle(getString(R.string.items_to_restore))
            2 -> builder.setTitle(getString(R.string.items_to_delete))
        }

        builder.setView(view)

        val textview0 = view.findViewById<TextView>(R.id.textview0)
        val textview1 = view.findViewById<TextView>(R.id.textview1)
        val textview2 = view.findViewById<TextView>(R.id.textview2)
        val textview3 = view.findViewById<TextView>(R.id.textview3)
        val textview4 = view.findViewById<TextView>(R.id.textview4)

        val fontFile = File("${Environment.getExternalStorageDirectory()}/lime/font/font.ttf")
        // The custom font is used only if that path is an existing regular file; otherwise the
        // labels keep the theme's font.
        if (fontFile.isFile) {
            val typeface = Typeface.createFromFile(fontFile)
            textview0.typeface = typeface
            textview1.typeface = typeface
            textview2.typeface = typeface
            textview3.typeface = typeface
            textview4.typeface = typeface
        }

        val checkBox0 = view.findViewById<CheckBox>(R.id.checkbox0)
        val checkBox1 = view.findViewById<CheckBox>(R.id.checkbox1)
        val checkBox2 = view.findViewById<CheckBox>(R.id.checkbox2)
        val checkBox3 = view.findViewById<CheckBox>(R.id.checkbox3)
        val checkBox4 = view.findViewById<CheckBox>(R.id.checkbox4)

        // The click listener goes on the whole row, each row's parent RelativeLayout, given the
        // row index and its checkbox; the cast throws if a label's parent is another layout type.
        textview0.parent.let {
            (it as RelativeLayout).setOnClickListener(CheckBoxClickListener(0, checkBox0))
        }
        textview1.parent.let {
            (it as RelativeLayout).setOnClickListener(CheckBoxClickListener(1, checkBox1))
        }
        textview2.parent.let {
            (it as RelativeLayout).setOnClickListener(CheckBoxClickListener(2, checkBox2))
        }
        textview3.parent.let {
            (it as RelativeLayout).setOnClickListener(CheckBoxClickListener(3, checkBox3))
        }
        textview4.parent.let {
            (it as RelativeLayout).setOnClickListener(CheckBoxClickListener(4, checkBox4))
        }

        // Each checked item is backed up, restored or deleted depending on the mode
        builder.setPositiveButton(getString(R.string.ok),
                BackupDialogClickListener(this, value, checkBox0, checkBox1, checkBox2, checkBox3, checkBox4))
        builder.setNegativeButton(getString(R.string.cancel), DialogBuilderDismissListener(builder))

        val alertDialog = builder.create()

        // window is non-null once create() has run, and the animation and background must be set
        // before show().
        alertDialog.window!!
                .attributes
                .windowAnimations = R.style.DialogAnimation

        alertDialog.window!!
                .setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dialog_bg))

        alertDialog.show()
    }

    /**
     * Copies src's full length starting at position 0 through file channels. use closes both
     * channels even if the transfer throws. FileOutputStream creates or truncates dst, and it
     * throws if src is missing or dst's folder does not exist.
     */
    fun copyFile(src: File, dst: File) {
        FileInputStream(src).channel.use { fIn ->
            FileOutputStream(dst).channel.use { fOut ->
                fIn.transferTo(0, fIn.size(), fOut)
            }
        }
    }

    private fun updateTaskDescription() {
        // Fills the shared typedValue, so color below is read straight after this call.
        appTheme.resolveAttribute(R.attr.colorPrimary, typedValue, true)

        var description = resources.getString(R.string.backup_restore)
        var icon = BitmapFactory.decodeResource(resources, R.drawable.ic_backup_white_24px)
        var color = typedValue.data

        setTaskDescription(ActivityManager.TaskDescription(description, icon, color))
    }

    companion object {
        @JvmStatic
        fun performAction(r: BackupRestoreActivity, value: Int) {
            r.showBackupRestorePopup(value)
        }
    }
}
