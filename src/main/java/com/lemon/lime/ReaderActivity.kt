/*
 * Shows a web page as plain text: the URL comes from the launching intent, the inner Page task
 * fetches and parses it off the main thread with Jsoup, and the extracted text goes into the
 * webText TextView. Colours follow the nightMode field, which is read from preferences at
 * creation, flipped by the menu and applied to bars, toolbar, title and text by applyTheme. A
 * font-size dialog maps the text size onto a SeekBar and hands the actual resizing to listener
 * classes that share one AtomicBoolean. The companion helpers give those outside listener classes
 * access to the private title view and to applyTheme, so onCreate must find the title before
 * anything calls them.
 */
package com.lemon.lime

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.browser.DismissDialogListener
import app.browser.NightModePrefListener
import app.browser.PageTextRunnable
import app.browser.ScrollElevationListener
import app.browser.TextSizeConfirmListener
import app.browser.TextSizeResetListener
import app.browser.TextSizeRestoreListener
import app.browser.TextSizeSeekBarListener
import app.util.CrashHandler
import app.util.Utils
import app.util.ThemeUtils.isBlackTheme
import app.util.ThemeUtils.isNightMode
import app.util.ThemeUtils.putBoolean
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import org.jsoup.Jsoup
import org.jsoup.nodes.Element

class ReaderActivity : AppCompatActivity() {

    /**
     * Toolbar's own title TextView, assigned in onCreate before applyTheme runs; applyTheme and
     * getTitleView throw if they are reached before that assignment.
     */
    private lateinit var title: TextView
    /**
     * Taken from the intent's data string; it is the only address the Page task is given.
     */
    private var url: String = ""
    /**
     * Local copy of the night-mode setting; the menu toggle flips it and writes it back under the
     * "night_mode" key, and applyTheme and onCreateOptionsMenu both read it.
     */
    private var nightMode = false
    /**
     * Kept as a field because onDestroy must unregister the same instance that onCreate
     * registered.
     */
    private lateinit var onChanged: SharedPreferences.OnSharedPreferenceChangeListener
    /**
     * Created and started once in onCreate; onDestroy cancels it and dismisses its dialog, so
     * onDestroy relies on onCreate having reached that assignment.
     */
    private lateinit var pageTask: Page

    /**
     * Inner class so it can call runOnUiThread, getString and findViewById on the activity.
     * Exactly one of page or error is set on each run, and pageLoaded tells onPostExecute which of
     * the two to show.
     */
    @SuppressLint("StaticFieldLeak")
    inner class Page(private val context: Context, private val articleUrl: String) : AsyncTask<Void, Void, Void>() {

        private lateinit var page: String
        private lateinit var error: String
        private var pageLoaded = false
        val mActivity = this@ReaderActivity
        /**
         * Shown in onPreExecute and dismissed either in onPostExecute or, if the screen goes away
         * first, in onDestroy.
         */
        val progressDialog: ProgressDialog = ProgressDialog(context)

        init {
            progressDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        }

        /**
         * A first request with a desktop user agent, a 4000 ms timeout and HTTP errors ignored is
         * used only to check the status; the document itself is fetched again for parsing.
         */
        override fun doInBackground(vararg params: Void): Void? {
            try {
                val response = Jsoup
                        .connect(articleUrl)
                        .userAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/535.21 (KHTML, like Gecko) Chrome/19.0.1042.0 Safari/535.21")
                        .timeout(4000)
                        .ignoreHttpErrors(true)
                        .execute()

                // Any status other than 200 becomes the displayed text, so a missing page shows
                // just "404".
                if (response.statusCode() != HttpURLConnection.HTTP_OK) {
                    pageLoaded = false
                    error = response.statusCode().toString()
                    return null
                } else {
                    pageLoaded = true
                }
                // This second request uses Jsoup's default settings rather than the user agent and
                // timeout of the status check.
                val doc = Jsoup
                        .connect(articleUrl)
                        .get()

                val title = doc.title()
                // Views may only be touched on the main thread, so the title is passed to
                // PageTextRunnable there instead of being set from this background thread.
                runOnUiThread(PageTextRunnable(this, title))

                // Wikis
                if (articleUrl.contains(".wikipedia.")) {
                    // Collects paragraphs inside .mw-content-ltr elements; text() joins them with
                    // single spaces, so the result is one block under the title.
                    val content = doc.select(".mw-content-ltr p")
                    page = "\n$title\n\n${content.text()}"
                } else {
                    // allElements lists elements in document order with parents before their
                    // children. This is why nested text is usually printed only once.
                    val readable = doc.allElements
                    val out = StringBuilder()
                    val wantedTags = arrayOf(
                            "p",
                            "b",
                            "h1",
                            "h2",
                            "h3",
                            "h4",
                            "h5",
                            "h6"
                    )

                    out.append("\n${title}\n")

                    var lastElement: Element? = null  // For comparing elements
                    // Worked example: for <p>Hello <b>world</b></p><p>world</p>, the first p
                    // appends "Hello world". The b is skipped because "world" is inside the
                    // previous text. The second p is also skipped, because the previous element is
                    // now the b, whose text is "world".
                    for (e in readable) {
                        // Only elements whose tag is one of the wanted tags and have non-empty
                        // text take part. Empty elements never become lastElement.
                        if (e.tagName() in wantedTags && !e.text().isEmpty()) {
                            if (lastElement == null) {
                                out.append("\n${e.text()}")
                            } else if (!lastElement.text().isEmpty() && !lastElement.text().contains(e.text())) {
                                out.append("\n${e.text()}")
                            }
                            // Updated even when the text was skipped, so each element is compared
                            // with the previous wanted element, not with the last one appended.
                            lastElement = e
                        }
                    }
                    page = out.toString()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                pageLoaded = false
                error = e.localizedMessage
            }
            return null
        }

        /**
         * Runs on the main thread before doInBackground, so the dialog is already up while the
         * fetch is running.
         */
        override fun onPreExecute() {
            super.onPreExecute()

            progressDialog.setMessage(getString(R.string.loading))
            progressDialog.window!!.setBackgroundDrawable(
                    ContextCompat.getDrawable(this@ReaderActivity, R.drawable.dialog_bg))
            progressDialog.show()
        }

        /**
         * AsyncTask skips this after a cancel, which is why onDestroy dismisses the dialog itself.
         */
        override fun onPostExecute(result: Void?) {
            findViewById<TextView>(R.id.webText)
                    .text = if (pageLoaded) page else error
            progressDialog.dismiss()
        }
    }

    /**
     * Plays the reverse of the slide that onCreate starts with.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /**
     * The black theme only counts in night mode; in day mode the task colour is plain white. Runs
     * at creation and again on every pause.
     */
    private fun updateTaskDescription() {
        val color = when {
            isBlackTheme(this) && isNightMode(this) ->
                ContextCompat.getColor(this, R.color.black)
            isNightMode(this) ->
                ContextCompat.getColor(this, R.color.material_dark)
            else ->
                Color.WHITE
        }
        setTaskDescription(
                ActivityManager.TaskDescription(
                        getString(R.string.reader_mode),
                        BitmapFactory.decodeResource(
                                resources, R.mipmap.ic_launcher
                        ),
                        color)
        )
    }

    /**
     * The three daytime branches follow API levels: light navigation-bar icons need API 26 and
     * light status-bar icons need API 23. Below those levels, the navigation bar is black and the
     * status bar uses white_dark, so the icons stay visible.
     */
    @SuppressLint("NewApi")
    private fun applyTheme() {
        if (!nightMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val decorView = window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                window.statusBarColor = Color.WHITE
                window.navigationBarColor = Color.WHITE

            } else {
                window.navigationBarColor = resources.getColor(R.color.black)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val decorView = window.decorView
                    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    window.statusBarColor = Color.WHITE

                } else {
                    window.statusBarColor = resources.getColor(R.color.white_dark)
                }
            }

            (findViewById<TextView>(R.id.webText)
                    .parent as View)
                    .setBackgroundColor(Color.WHITE)
            findViewById<TextView>(R.id.webText)
                    .setBackgroundColor(Color.WHITE)
            findViewById<TextView>(R.id.webText)
                    .setTextColor(resources.getColor(R.color.menu_item))

            findViewById<Toolbar>(R.id.toolbar)
                    .setBackgroundColor(Color.WHITE)

            // The !! throws if the toolbar has no navigation icon when the theme is applied.
            findViewById<Toolbar>(R.id.toolbar)
                    .navigationIcon!!.setTint(resources.getColor(R.color.menu_item))
            title.setTextColor(resources.getColor(R.color.menu_item))

        } else {
            val decorView = window.decorView
            // Clearing every flag drops the light status and navigation flags that the day branch
            // may have set, so the bar icons turn light again.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

            if (isBlackTheme(this)) {
                (findViewById<TextView>(R.id.webText)
                        .parent as View)
                        .setBackgroundColor(resources.getColor(R.color.black))

                findViewById<TextView>(R.id.webText)
                        .setBackgroundColor(resources.getColor(R.color.black))

                window.statusBarColor = resources.getColor(R.color.black)
                window.navigationBarColor = resources.getColor(R.color.black)
                findViewById<Toolbar>(R.id.toolbar)
                        .setBackgroundColor(resources.getColor(R.color.black))
            } else {
                (findViewById<TextView>(R.id.webText)
                        .parent as View)
                        .setBackgroundColor(resources.getColor(R.color.material_dark))

                findViewById<TextView>(R.id.webText)
                        .setBackgroundColor(resources.getColor(R.color.material_dark))

                window.statusBarColor = resources.getColor(R.color.material_dark)
                window.navigationBarColor = resources.getColor(R.color.material_dark)
                findViewById<Toolbar>(R.id.toolbar)
                        .setBackgroundColor(resources.getColor(R.color.material_dark))
            }

            findViewById<Toolbar>(R.id.toolbar)
                    .navigationIcon!!.setTint(resources.getColor(R.color.white_light))
            title.setTextColor(resources.getColor(R.color.white_light))

            findViewById<TextView>(R.id.webText)
                    .setTextColor(resources.getColor(R.color.white_light))
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

        // Replaces the process-wide default handler for all threads each time this activity is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))

        // Kotlin checks this platform value on assignment, so an intent without data fails here.
        url = intent.dataString

        setContentView(R.layout.activity_reader)
        // Read after the layout is set, because applyTheme below looks up views from it.
        nightMode = isNightMode(this)

        onChanged = NightModePrefListener(this)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)!!
        prefs.registerOnSharedPreferenceChangeListener(onChanged)

        updateTaskDescription()
        // Must come before applyTheme and before anything uses the companion getTitleView.
        title = findViewById<Toolbar>(R.id.toolbar).findViewById(R.id.title)
        title.setText(R.string.reader_mode)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Emptied so only the custom title view inside the toolbar shows text.
        supportActionBar!!.title = ""

        applyTheme()

        val scrollView = findViewById<ScrollView>(R.id.scrollView)
        scrollView.viewTreeObserver.addOnScrollChangedListener(ScrollElevationListener(this))

        // The task holds the activity through its context and dialog until onDestroy cancels it.
        pageTask = Page(this, url)
        pageTask.execute()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.reader, menu)

        // Assumes the menu has at least two items with icons; invalidateOptionsMenu after a
        // night-mode toggle re-runs this so the tint follows the new mode.
        if (!nightMode) {
            menu.getItem(0).icon.setTint(resources.getColor(R.color.menu_item))
            menu.getItem(1).icon.setTint(resources.getColor(R.color.menu_item))
        } else {
            menu.getItem(0).icon.setTint(resources.getColor(R.color.white_light))
            menu.getItem(1).icon.setTint(resources.getColor(R.color.white_light))
        }

        return true
    }

    public override fun onDestroy() {
        super.onDestroy()
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)!!
        prefs.unregisterOnSharedPreferenceChangeListener(onChanged)
        // A page still loading is dropped with its dialog, so neither outlives the screen.
        pageTask.cancel(true)
        // Also covers a task that already finished, where the dialog is no longer showing.
        pageTask.progressDialog.dismiss()
    }

    @SuppressLint("InflateParams")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // Back ends in finish, so the overridden exit slide plays.
            android.R.id.home -> onBackPressed()

            // The task colour chosen here differs from updateTaskDescription in day mode
            // (colorPrimary rather than white), and the next onPause replaces it with
            // updateTaskDescription's colour.
            R.id.night_mode -> {
                nightMode = !nightMode
                putBoolean(this, "night_mode", nightMode)
                applyTheme()
                invalidateOptionsMenu()
                val primaryDarkColor = when {
                    nightMode ->
                        if (isBlackTheme(this)) R.color.black else R.color.material_dark
                    else ->
                        R.color.colorPrimary
                }
                setTaskDescription(
                        ActivityManager.TaskDescription(
                                getString(R.string.reader_mode),
                                BitmapFactory.decodeResource(
                                        resources, R.mipmap.ic_launcher
                                ),
                                resources.getColor(primaryDarkColor))
                )
            }

            R.id.font_size -> {
                // One flag shared by the confirm, reset and dismiss listeners; the dismiss
                // listener also gets the starting size, so it has something to restore.
                val valChanged = AtomicBoolean(false)
                val pageText = findViewById<TextView>(R.id.webText)
                val origSize = pageText.textSize

                // Inflate the view
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val popupView = inflater.inflate(R.layout.popup_reader_font_size, null)
                val builder = AlertDialog.Builder(this)
                builder.setView(popupView)

                // Set the SeekBar progress to the current text size
                val seekBar = popupView.findViewById<SeekBar>(R.id.seekBar)
                // textSize is in pixels; progress p stands for (p + 20) / 3 sp, so 16 sp gives
                // progress 28. Sizes that give no progress leave the SeekBar at its default
                // position.
                val progress = origSize / resources.displayMetrics.scaledDensity * 3 - 20
                if (progress > 0)
                    seekBar.progress = progress.roundToInt()

                seekBar.setOnSeekBarChangeListener(TextSizeSeekBarListener(this))

                // Build the button actions
                val okText = getString(R.string.ok)
                val ok = TextSizeConfirmListener(this, seekBar, valChanged)
                builder.setPositiveButton(okText, ok)

                val restoreText = getString(R.string.default_)
                val neutral = TextSizeResetListener(this, valChanged)
                builder.setNeutralButton(restoreText, neutral)

                val noText = getString(R.string.cancel)
                // The cancel listener is given the builder rather than the dialog, which does not
                // exist yet.
                val no = DismissDialogListener(builder)
                builder.setNegativeButton(noText, no)

                // Create the dialog
                val dialog = builder.create()
                // Fires however the dialog closes: through any of its buttons, Back, or a touch
                // outside.
                dialog.setOnDismissListener(TextSizeRestoreListener(this, valChanged, origSize))
                dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation

                // Background gradient
                val orientation = GradientDrawable.Orientation.BL_TR
                val cs: IntArray
                // Reads the stored preference rather than the nightMode field; the menu toggle
                // writes that preference before this dialog can be opened.
                if (isNightMode(this)) {
                    cs = intArrayOf(
                            ContextCompat.getColor(this, R.color.start_dark),
                            ContextCompat.getColor(this, R.color.center_dark),
                            ContextCompat.getColor(this, R.color.end_dark))
                    (popupView.findViewById<TextView>(R.id.textView)).setTextColor(Color.WHITE)
                } else {
                    cs = intArrayOf(
                            ContextCompat.getColor(this, R.color.start_light),
                            ContextCompat.getColor(this, R.color.center_light),
                            ContextCompat.getColor(this, R.color.end_light))
                    (popupView.findViewById<TextView>(R.id.textView))
                            .setTextColor(ContextCompat.getColor(this, R.color.menu_item))
                }
                val gd = GradientDrawable(orientation, cs)
                // Border radius
                gd.cornerRadius = Utils.dpToPx(this, 15).toFloat()
                dialog.window!!.setBackgroundDrawable(gd)

                dialog.show()
            }
        }
        // Every item, handled here or not, still passes through to the superclass, and its result
        // is returned.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Overwrites any colour set by the night-mode toggle with the one chosen by
     * updateTaskDescription.
     */
    override fun onPause() {
        super.onPause()
        updateTaskDescription()
    }

    /**
     * Lets the outside listener classes reach the private title field and applyTheme through a
     * passed-in activity.
     */
    companion object {
        fun getTitleView(activity: ReaderActivity): TextView {
            return activity.title
        }

        fun reapplyTheme(activity: ReaderActivity) {
            activity.applyTheme()
        }
    }
}
