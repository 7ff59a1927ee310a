/*
 * Shows the entries stored in either the "history" or the "bookmarks" preferences file as a list,
 * depending on an intent extra. onCreate applies the theme, styles the toolbar and opens the
 * preference files, then calls loadHistory. loadHistory sorts the entries by numeric key and puts
 * them in a HistoryListAdapter. The listener classes receive this activity, and the companion
 * accessors expose its preference files, adapter and mode to them. History and bookmarks share one
 * code path and differ only in the file that the history field points at.
 */
package com.lemon.lime.settings

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.os.Environment
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.settings.listeners.HistoryBackClickListener
import app.settings.listeners.HistoryItemClickListener
import app.settings.listeners.HistoryListAdapter
import app.settings.listeners.HistoryScrollListener
import app.settings.listeners.ItemLongClickListener
import app.util.CrashHandler
import app.util.ThemeUtils
import app.util.Utils
import com.lemon.lime.R
import java.io.File
import java.util.Arrays
import unnamed.HistoryDeleteClickListener

class HistoryActivity : AppCompatActivity() {

    /**
     * Keys of the open preferences file. loadHistory rebuilds this list in ascending numeric order
     * so that index i matches the value read at that index before the values are reversed.
     */
    lateinit var keys: MutableList<String>
    /**
     * Same entries as values, in display order with the largest key first.
     */
    lateinit var items: Array<String>

    lateinit var mInflater: LayoutInflater
    lateinit var appTheme: Resources.Theme
    lateinit var typedValue: TypedValue
    var typeface: Typeface? = null
    var headerBitmap: Bitmap? = null
    lateinit var abTitle: TextView
    lateinit var browserTabs: SharedPreferences
    lateinit var storeIcons: SharedPreferences
    /**
     * Points at "bookmarks" when isBookmarks is true and at "history" otherwise. loadHistory and
     * getHistoryPrefs both read through this field.
     */
    lateinit var history: SharedPreferences
    lateinit var colors: SharedPreferences
    /**
     * Stays false when there is no intent or the extra is absent.
     */
    var isBookmarks: Boolean = false
    lateinit var activityTitle: String

    lateinit var whole: String
    lateinit var title: String
    lateinit var url: String
    lateinit var historyAdapter: ArrayAdapter<String>
    lateinit var values: MutableList<String>

    /**
     * Plays the mirror of the entry transition from onCreate, so the screen slides out to the
     * right.
     */
    override fun finish() {
        super.finish()
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    @SuppressLint("CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        // The theme must be set before super.onCreate and setContentView so that inflated views
        // use the dark or black style. A light theme keeps the manifest theme.
        if (ThemeUtils.isDarkTheme(this)) {
            if (ThemeUtils.isBlackTheme(this)) {
                setTheme(R.style.FullAppThemeBlack)
            } else {
                setTheme(R.style.FullAppThemeDark)
            }
        }

        super.onCreate(savedInstanceState)
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))
        setContentView(R.layout.activity_history)

        isBookmarks = (intent != null && intent.getBooleanExtra("isBookmarkActivity", false))
        activityTitle = if (isBookmarks) getString(R.string.bookmarks) else getString(R.string.history)

        typedValue = TypedValue()
        appTheme = theme
        // updateTaskDescription reads the lateinit fields activityTitle, appTheme and typedValue,
        // so it has to run after they are assigned above.
        updateTaskDescription()

        // Reuses typedValue and overwrites the colorPrimary value that updateTaskDescription left
        // in it.
        appTheme.resolveAttribute(R.attr.colorAccent, typedValue, true)
        val color = typedValue.data

        abTitle = findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.title)
        abTitle.text = activityTitle
        abTitle.setTextColor(color)

        val toolbar: Toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The !! operators require the toolbar layout to have both a navigation icon and an
        // overflow icon; otherwise onCreate throws.
        toolbar.navigationIcon!!.setTint(color)

        val overflowToolbar: Toolbar = findViewById<Toolbar>(R.id.toolbar)
        overflowToolbar.overflowIcon!!.setTint(color)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(HistoryBackClickListener(this))
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar!!
        // Blanked so that only the custom title TextView shows the screen name.
        actionBar.title = ""
        registerForContextMenu(findViewById<ListView>(R.id.history_list))

        mInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        colors = application.getSharedPreferences("colors", Context.MODE_PRIVATE)
        history = if (isBookmarks) application.getSharedPreferences("bookmarks", Context.MODE_PRIVATE) else application.getSharedPreferences("history", Context.MODE_PRIVATE)
        browserTabs = application.getSharedPreferences("browser_tabs", Context.MODE_PRIVATE)
        storeIcons = application.getSharedPreferences("store_icons", Context.MODE_PRIVATE)

        if (ThemeUtils.isAnimationEnabled(this)) {
            val resId = R.anim.settings
            val animation = AnimationUtils.loadAnimation(this, resId)
            val controller = LayoutAnimationController(animation, 0.3f)
            val history_list = findViewById<ListView>(R.id.history_list)
            history_list.layoutAnimation = controller
        }

        // The font is loaded only when the permissions are granted. typeface stays null while the
        // file is missing, in which case a background download into /lime/font/ is started
        // instead.
        if (Utils.hasPermissions(this, *Utils.requiredPermissions)) {
            val font: File = File(Environment.getExternalStorageDirectory().toString() + "/lime/font/font.ttf")
            if (font.isFile()) {
                typeface = Typeface.createFromFile(font)
            } else {
                Utils.downloadInBackground(this, "https://fonts.example/lime/font.ttf", "/lime/font/")
            }
        }

        // Must come after the history field is assigned, because loadHistory reads it. The list
        // listeners are attached after the adapter exists.
        loadHistory()
        findViewById<ListView>(R.id.history_list).onItemClickListener = HistoryItemClickListener(this)
        findViewById<ListView>(R.id.history_list).onItemLongClickListener = ItemLongClickListener(this)
        findViewById<ListView>(R.id.history_list).setOnScrollListener(HistoryScrollListener(this))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_history, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            R.id.menu_remove_all -> {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(getString(R.string.question_continue_anyway))
                // The positive button receives the activity and the negative button receives the
                // builder, each with a different integer argument.
                builder.setPositiveButton(getString(R.string.ok), HistoryDeleteClickListener(0, this))
                builder.setNegativeButton(getString(R.string.cancel), HistoryDeleteClickListener(1, builder))
                val dialog = builder.create()

                val window: Window = dialog.window!!
                window.attributes.windowAnimations = R.style.DialogAnimation
                dialog.window!!.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dialog_bg))
                dialog.show()

                return true
            }

            else -> return true
        }
    }

    override fun onPause() {
        super.onPause()
        // Pushes the title, icon and colorPrimary to the recents entry again when the screen is
        // paused.
        updateTaskDescription()
    }

    /**
     * Reads every entry from the current file into values with the largest key first, and installs
     * a fresh adapter. Each call replaces keys, values, items and historyAdapter.
     */
    fun loadHistory() {
        val map = history.all
        keys = mutableListOf<String>()
        values = mutableListOf<String>()

        for (key in map.keys) {
            keys.add(key)
        }

        // Every key must be a decimal integer: toInt throws NumberFormatException here, outside
        // the try block.
        val ints = IntArray(keys.size)
        for (i in ints.indices) {
            ints[i] = keys[i].toInt()
        }
        ints.sort()

        // Rebuild the key list in ascending numeric order from the sorted array's text form
        try {
            // For example, with keys "10", "2" and "7", the sorted array prints as "[2, 7, 10]".
            // Splitting on the brackets leaves "2, 7, 10" at index 1, which yields keys ["2", "7",
            // "10"], an order a plain string sort would not give.
            val fl = ints.contentToString()
            val str = fl.split("[\\[\\]]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
            keys = Arrays.asList(*str.split(", ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The count comes from the same file as keys, so i stays within the sorted list.
        val count = history.all.size
        for (i in 0 until count) {
            values.add(history.getString(keys[i], null)!!)
        }

        // Reversal puts the value under the largest key first, so "10" comes before "7" and "2" in
        // the example.
        values.reverse()
        items = values.toTypedArray()

        historyAdapter = HistoryListAdapter(this, this, R.layout.history_row, R.id.menu_sub_name, values)
        findViewById<ListView>(R.id.history_list).adapter = historyAdapter
    }

    /**
     * Decodes the icon and resolves colorPrimary on every call, and passes both, with
     * activityTitle, to the system's task description.
     */
    fun updateTaskDescription() {
        appTheme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_settings)

        val color = typedValue.data
        setTaskDescription(ActivityManager.TaskDescription(activityTitle, bitmap, color))
    }

    /**
     * Static accessors let listener classes that hold only this activity reach its preference
     * files, adapter and mode.
     */
    companion object {
        @JvmStatic
        fun getHistoryPrefs(r: HistoryActivity) = r.history

        @JvmStatic
        fun getBrowserTabsPrefs(r: HistoryActivity) = r.browserTabs

        @JvmStatic
        fun getColorsPrefs(r: HistoryActivity) = r.colors

        /**
         * historyAdapter is lateinit, so calling this before loadHistory has run throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic
        fun getHistoryAdapter(r: HistoryActivity) = r.historyAdapter

        @JvmStatic
        fun isBookmarks(r: HistoryActivity) = r.isBookmarks
    }
}
