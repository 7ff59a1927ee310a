/*
 * Builds the settings screen from a preference XML, then rebuilds its view tree so a search
 * toolbar sits above the preference list, and routes taps on list entries and the search bar
 * through listener objects that are handed this activity. onCreate must run first: it applies the
 * theme before super.onCreate, fills every lateinit view and preference field, and wires the
 * listeners. A billing helper is rebuilt in each onStart, consulted by the premium-gated screens,
 * and disposed in onDestroy. The companion's static run* functions forward to the instance
 * methods, giving callers one static entry point per action.
 */
package com.lemon.lime.settings

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.preference.Preference
import android.preference.PreferenceActivity
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.billing.BillingHelper
import app.settings.listeners.BillingSetupListener
import app.settings.listeners.DialogDismissClickListener
import app.settings.listeners.PremiumPurchaseClickListener
import app.settings.listeners.SettingsFocusChangeListener
import app.settings.listeners.SettingsItemClickListener
import app.settings.listeners.SettingsListAdapter
import app.settings.listeners.SettingsScrollListener
import app.util.CrashHandler
import app.util.Utils
import app.util.ThemeUtils.isAnimationEnabled
import app.util.ThemeUtils.isBlackTheme
import app.util.ThemeUtils.isDarkTheme
import com.lemon.lime.R
import unnamed.SettingsClickListener
import unnamed.SettingsPreferenceClickListener
import java.io.File

@SuppressLint("ExportedPreferenceActivity")
class SettingsActivity : PreferenceActivity() {
    /**
     * The ten preference fields are looked up by key in onCreate and used only there, to set
     * accent-tinted icons and click listeners; touching any lateinit field before onCreate throws.
     */
    private lateinit var history: Preference
    private lateinit var bookmarks: Preference
    private lateinit var customize: Preference
    private lateinit var browser: Preference
    private lateinit var gestures: Preference
    private lateinit var backupAndRestore: Preference
    private lateinit var share: Preference
    private lateinit var donate: Preference
    private lateinit var bug: Preference
    private lateinit var about: Preference
    lateinit var bar: Toolbar
    private lateinit var searchBar: AutoCompleteTextView
    private lateinit var searchTxt: TextView
    private lateinit var searchIcon: ImageView
    /**
     * appTheme and typedValue are shared by onCreate and updateTaskDescription; each
     * resolveAttribute call overwrites typedValue, so its data must be read straight after the
     * call that filled it.
     */
    private lateinit var appTheme: Resources.Theme
    private lateinit var mInflater: LayoutInflater
    private lateinit var typedValue: TypedValue
    /**
     * Only set in onCreate, and only when the permissions are granted and the font file already
     * exists; otherwise it stays null for this instance.
     */
    var typeface: Typeface? = null
    /**
     * Replaced on every onStart and nulled in onDestroy, so it can be null when Utils.hasPremium
     * receives it.
     */
    var iabHelper: BillingHelper? = null

    /**
     * The transition is set after super.finish so the closing animation slides the opposite way to
     * the one used when child screens open.
     */
    override fun finish() {
        super.finish()
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    @SuppressLint("RestrictedApi")
    public override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be applied before super.onCreate builds any views; with neither dark nor
        // black theme set, the manifest theme is kept.
        if (isDarkTheme(this))
            if (isBlackTheme(this))
                setTheme(R.style.FullAppThemeBlack)
            else
                setTheme(R.style.FullAppThemeDark)
        super.onCreate(savedInstanceState)
        // Sets the process-wide default handler, replacing any earlier one for every thread.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))
        this.addPreferencesFromResource(R.xml.prefs)
        val listView = this.listView
        listView.setPadding(Utils.dpToPx(this, 15), 0, 0, 0)
        typedValue = TypedValue()
        appTheme = this.theme
        updateTaskDescription()
        // The 0.3 delay staggers each row's start by 30% of the animation's duration.
        if (isAnimationEnabled(this)) {
            val controller = LayoutAnimationController(
                    AnimationUtils.loadAnimation(this, R.anim.settings), 0.3f)
            listView.layoutAnimation = controller
        }
        appTheme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        val color = typedValue.data
        (listView.parent as View).setBackgroundColor(color)
        listView.isVerticalScrollBarEnabled = false
        //Changes root view and adds a custom search bar
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.mInflater = inflater
        val listView1 = findViewById<View>(android.R.id.list)
        // Walks three parents up from the list to the framework's content container; the cast
        // assumes that container is a LinearLayout.
        val content = listView1.parent.parent.parent as LinearLayout

        // Passing content as parent with attachToRoot false gives the toolbar proper layout params
        // without adding it yet.
        bar = inflater.inflate(R.layout.settings_searchbar, content, false) as Toolbar
        searchTxt = bar.findViewById(R.id.search_txt)
        searchBar = bar.findViewById(R.id.search)
        searchIcon = bar.findViewById(R.id.search_btn)
        if (isDarkTheme(this))
            // Alpha 50 of 255 leaves the search bar background mostly transparent on dark themes.
            bar.findViewById<View>(R.id.searchBarBg).background.alpha = 50

        // The number picks which action the shared listener class performs.
        searchIcon.setOnClickListener(SettingsClickListener(0, this))
        searchTxt.setOnClickListener(SettingsClickListener(1, this))
        if (Utils.hasPermissions(this, *Utils.requiredPermissions)) {
            val lime = File("/storage/emulated/0/lime/font/font.ttf")
            if (lime.exists()) {
                typeface = Typeface.createFromFile(lime)
            } else {
                // Nothing in this class sets typeface once the download finishes, so the font is
                // only used after the file exists when onCreate runs.
                Utils.downloadInBackground(this, "https://assets.example/lime/font.ttf",
                        "/lime/font/")

            }
        }

        // The same array goes to the adapter and to the item click listener, so a clicked position
        // maps to the same string in both.
        val items: Array<String> = resources.getStringArray(R.array.search_settings)
        val adapter = SettingsListAdapter(this,
                items, this, R.layout.listview_row, R.id.menu_name, items)
        searchBar.setAdapter(adapter)
        searchBar.setOnItemClickListener(SettingsItemClickListener(this, items))
        searchBar.onFocusChangeListener = SettingsFocusChangeListener(this)
        content.addView(bar, 0)

        val settingsView = inflater.inflate(R.layout.settings_root, content, false) as ViewGroup
        val root = settingsView.findViewById<View>(R.id.settings_root) as LinearLayout

        // A view that still has a parent cannot be added to another, which is why bar and the list
        // are each detached before root.addView.
        content.removeView(bar)
        root.addView(bar)
        val list = listView
        (this.listView.parent as ViewGroup).removeView(this.listView)
        root.addView(list)

        // After clearing, content holds only the inflated settings layout, whose root now stacks
        // the search toolbar above the preference list.
        content.removeAllViews()
        content.addView(settingsView)
        listView.setOnScrollListener(SettingsScrollListener(this))

        //Customize icons
        history = findPreference("history")
        bookmarks = findPreference("bookmarks")
        customize = findPreference("look")
        browser = findPreference("browser")
        gestures = findPreference("gestures")
        backupAndRestore = findPreference("backup_restore")
        share = findPreference("share")
        donate = findPreference("donate")
        bug = findPreference("bug_report")
        about = findPreference("about")
        // Reuses typedValue, so colorPrimary read earlier is lost; the accent colour tints all ten
        // icons.
        appTheme.resolveAttribute(R.attr.colorAccent, typedValue, true)
        val accentColor = typedValue.data
        history.icon = Utils.loadVectorDrawable(this, R.drawable.ic_history, accentColor)
        bookmarks.icon = Utils.loadVectorDrawable(this, R.drawable.ic_bookmarks_border,
                accentColor)
        customize.icon = Utils.loadVectorDrawable(this, R.drawable.ic_customize, accentColor)
        browser.icon = Utils.loadVectorDrawable(this, R.drawable.ic_browser, accentColor)
        gestures.icon = Utils.loadVectorDrawable(this, R.drawable.ic_gesture, accentColor)
        backupAndRestore.icon = Utils.loadVectorDrawable(this, R.drawable.ic_backup, accentColor)
        share.icon = Utils.loadVectorDrawable(this, R.drawable.ic_share, accentColor)
        donate.icon = Utils.loadVectorDrawable(this, R.drawable.ic_donate, accentColor)
        bug.icon = Utils.loadVectorDrawable(this, R.drawable.ic_bug_report, accentColor)
        about.icon = Utils.loadVectorDrawable(this, R.drawable.ic_info_outline, accentColor)

        // Each listener gets a distinct code from 0 to 6 so one class can dispatch to different
        // actions.
        bookmarks.onPreferenceClickListener = SettingsPreferenceClickListener(3, this)
        customize.onPreferenceClickListener = SettingsPreferenceClickListener(4, this)
        browser.onPreferenceClickListener = SettingsPreferenceClickListener(5, this)
        gestures.onPreferenceClickListener = SettingsPreferenceClickListener(6, this)
        backupAndRestore.onPreferenceClickListener = SettingsPreferenceClickListener(0, this)
        share.onPreferenceClickListener = SettingsPreferenceClickListener(1, this)
        bug.onPreferenceClickListener = SettingsPreferenceClickListener(2, this)
    }

    public override fun onDestroy() {
        super.onDestroy()
        // dispose can throw while a billing operation is still running; the error is only logged,
        // and the field is nulled either way.
        if (iabHelper != null) try {
            iabHelper!!.dispose()
        } catch (e: BillingHelper.IabAsyncInProgressException) {
            e.printStackTrace()
        }
        iabHelper = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            // searchTxt being GONE means the search field is open, so Back collapses it instead of
            // leaving the screen.
            if (searchTxt.visibility == View.GONE)
                hideSearchBar()
            else
                onBackPressed()
        // Returns false for every key and never calls super, so no key event is reported as
        // consumed here.
        return false
    }

    override fun onPause() {
        super.onPause()
        // Refreshes the recents entry so it shows the settings label, icon and primary colour.
        updateTaskDescription()
    }

    @SuppressLint("WrongConstant")
    override fun onStart() {
        super.onStart()
        // A new helper is built on every onStart; the one it replaces is disposed here, the last
        // one in onDestroy.
        val base64EncodedPublicKey = Utils.publicKey
        iabHelper?.dispose()
        iabHelper = BillingHelper(this, base64EncodedPublicKey)
        iabHelper!!.startSetup(BillingSetupListener)
    }

    //Settings button onClick listeners
    fun openAbout() {
        this.startActivity(Intent(this, AboutActivity::class.java))
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    fun openBackupRestore() {
        // Backup and restore is gated: without premium, as judged from the current helper, a
        // purchase popup appears instead.
        if (!Utils.hasPremium(this, iabHelper))
            showPremiumPopup()
        else {
            this.startActivity(Intent(this, BackupRestoreActivity::class.java))
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    fun openBookmarks() {
        // Bookmarks reuse the history screen, switched by the boolean extra.
        this.startActivity(Intent(this, HistoryActivity::class.java)
                .putExtra("isBookmarkActivity", true))
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    fun openBrowserSettings() {
        this.startActivity(Intent(this, BrowserSettingsActivity::class.java))
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    fun openCustomize() {
        this.startActivity(Intent(this, CustomizeActivity::class.java))
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    fun openDonate() {
        this.startActivity(Intent(this, DonateActivity::class.java))
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    fun openGestures() {
        if (!Utils.hasPremium(this, iabHelper)) {
            showPremiumPopup()
        } else {
            this.startActivity(Intent(this, GesturesActivity::class.java))
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    fun hideSearchBar() {
        val imm = getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden with the field's window token before the field is made GONE.
        imm.hideSoftInputFromWindow(searchBar.windowToken, 0)
        // Clearing the text resets the query so the dropdown is empty on the next showSearchBar.
        searchBar.setText(null)

        searchBar.visibility = View.GONE
        searchTxt.visibility = View.VISIBLE
        // Tints the icon with the label's text colour, undoing the hint-colour tint applied in
        // showSearchBar.
        searchIcon.setColorFilter(searchTxt.currentTextColor)
    }

    fun openHistory() {
        this.startActivity(Intent(this, HistoryActivity::class.java))
        this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left)
    }

    fun showSearchBar() {
        // Reverses hideSearchBar: icon tinted with the hint colour, label hidden, field shown and
        // focused.
        searchIcon.setColorFilter(searchBar.currentHintTextColor)
        searchTxt.visibility = View.GONE
        searchBar.visibility = View.VISIBLE
        searchBar.requestFocus()
        searchBar.setDropDownBackgroundDrawable(

                ContextCompat.getDrawable(this, R.drawable.dialog_bg))
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Focus is requested before the keyboard is asked for, since showSoftInput acts on the
        // focused view; SHOW_IMPLICIT is only a soft request the system may decline.
        imm.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT)
    }

    fun sendBugReport() {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        val externalStorage = Environment.getExternalStorageDirectory()
        // The log path is built under the external storage root, so it points outside app-private
        // storage.
        val path = externalStorage.absolutePath + "/lime/log"
        val dir = File(path)
        val file = File(dir, "log.txt")
        // A missing log file simply leaves the report without an attachment.
        if (file.exists())
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
        emailIntent.data = Uri.parse("mailto: help@support.example")
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_email))
        startActivity(Intent.createChooser(emailIntent, getString(R.string.bug_report)))
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    private fun updateTaskDescription() {
        // Resolves colorPrimary afresh because onCreate leaves typedValue holding the accent
        // colour.
        appTheme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        val label = resources.getString(R.string.settings)
        val icon = BitmapFactory.decodeResource(resources, R.drawable.settings)
        val color = typedValue.data
        setTaskDescription(ActivityManager.TaskDescription(label, icon, color))
    }

    fun shareApp() {
        Utils.shareLink(this, "Lime browser", "https://play.google.com/store/apps/details?id=com.lemon.lime")
    }

    //Shows a popup to buy premium when the user
    // wants to use Lime's premium features if he hasn't purchased it yet
    private fun showPremiumPopup() {
        // Inflated with a null parent because the dialog supplies the container through setView.
        val popupLayout = mInflater.inflate(R.layout.popup_premium, null)
        val alertWindow = AlertDialog.Builder(this)
        alertWindow.setView(popupLayout)
        val popupDialog = alertWindow.create()
        // create has already made the dialog's window, so the non-null assertion holds before
        // show.
        popupDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        // A transparent window background lets the popup layout's own drawable define the visible
        // shape.
        popupDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Both listeners receive the dialog, so the buy button and the frame tap can each act on
        // it.
        popupLayout.findViewById<Button>(R.id.buy_premium_btn).setOnClickListener(PremiumPurchaseClickListener(this, popupDialog))
        popupLayout.findViewById<LinearLayout>(R.id.premiumFrame).setOnClickListener(DialogDismissClickListener(popupDialog))
        popupDialog.show()
    }

    companion object {
        /**
         * Each function only calls the same-named instance method on the given activity; the
         * JvmStatic annotation exposes them as real static methods to Java callers.
         */
        @JvmStatic
        fun runShowSearchBar(r: SettingsActivity) = r.showSearchBar()

        @JvmStatic
        fun runHideSearchBar(r: SettingsActivity) = r.hideSearchBar()

        @JvmStatic
        fun runOpenAbout(r: SettingsActivity) = r.openAbout()

        @JvmStatic
        fun runOpenBackupRestore(r: SettingsActivity) = r.openBackupRestore()

        @JvmStatic
        fun runOpenBookmarks(r: SettingsActivity) = r.openBookmarks()

        @JvmStatic
        fun runOpenBrowserSettings(r: SettingsActivity) = r.openBrowserSettings()

        @JvmStatic
        fun runOpenCustomize(r: SettingsActivity) = r.openCustomize()

        @JvmStatic
        fun runOpenDonate(r: SettingsActivity) = r.openDonate()

        @JvmStatic
        fun runOpenGestures(r: SettingsActivity) = r.openGestures()

        @JvmStatic
        fun runOpenHistory(r: SettingsActivity) = r.openHistory()

        @JvmStatic
        fun runSendBugReport(r: SettingsActivity) = r.sendBugReport()

        @JvmStatic
        fun runShareApp(r: SettingsActivity) = r.shareApp()
    }
}
