/*
 * Bridges WebView page events to MainActivity's toolbar, tab list, theme and saved state, and
 * handles fullscreen custom views. Progress events for the current tab drive the progress bar, the
 * reload/stop buttons and the back/forward alpha. Icon and title events set the favicon, theme
 * color, launcher shortcut and task description. They also save three entries in
 * SharedPreferences: a Base64 favicon and a color keyed by page title, and a tab entry keyed by
 * tab index. The show and hide custom-view callbacks share the activity's stored view and
 * callback, and hiding does nothing unless a view was stored by showing.
 */
package app.browser

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebIconDatabase
import android.webkit.WebView
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.palette.graphics.Palette
import app.browser.client.BaseChromeClient
import app.browser.client.ChromeClientCallbacks
import app.util.Utils
import com.lemon.lime.MainActivity
import com.lemon.lime.R

/**
 * Holds no state of its own: every read and write goes through the activity, and webView is the
 * view hidden behind fullscreen content.
 */
class MainChromeClient(
    private val activity: MainActivity,
    private val webView: WebView,
    clientCallbacks: ChromeClientCallbacks
) : BaseChromeClient(clientCallbacks) {


    /**
     * Each dialog outcome answers the callback exactly once, and the third argument false keeps
     * WebView from remembering the choice. Dismissing the dialog by back press or outside tap
     * counts as Block.
     */
    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        AlertDialog.Builder(activity)
            .setMessage("$origin wants to use your device's location")
            .setPositiveButton("Allow") { _, _ -> callback.invoke(origin, true, false) }
            .setNegativeButton("Block") { _, _ -> callback.invoke(origin, false, false) }
            .setOnCancelListener { callback.invoke(origin, false, false) }
            .show()
    }


    override fun onHideCustomView() {
        super.onHideCustomView()
        // WebView may call this when nothing is shown, so after super the method stops if no
        // custom view is stored.
        if (activity.customView() == null) {
            return
        }

        // These three visibility changes undo the ones made in onShowCustomView.
        activity.toolbarLayout.visibility = View.VISIBLE
        webView.visibility = View.VISIBLE
        activity.customViewContainer.visibility = View.GONE


        // The view is hidden and detached before the callback is told. Clearing the stored view
        // afterwards lets the next onShowCustomView be accepted instead of rejected.
        activity.customView()!!.visibility = View.GONE
        activity.customViewContainer.removeView(activity.customView())
        activity.customViewCallback().onCustomViewHidden()
        activity.setCustomView(null)
        activity.resetToolbar()
    }



    override fun onProgressChanged(view: WebView, progress: Int) {

        // Only the current tab updates the UI; progress from background tabs is dropped.
        // Activity.setProgress takes 0..10000, so a progress of 50 becomes 5000.
        if (view == activity.currentWebView) {
            // Update the progress bar with page loading progress
            // Hide the progress bar if the loading is complete
            activity.setProgress(progress * 100)
            activity.progress_bar.progress = progress
            // At 100 the bar is hidden and reset to 0 so the next load starts from empty.
            if (progress >= 100) {
                activity.progress_bar.isEnabled = false
                activity.progress_bar.visibility = View.GONE
                activity.progress_bar.progress = 0
            }
            // The popup menu's buttons are only restyled while that menu is on screen.
            if (MainActivity.getPopupMenu(activity).isShowing) {
                // The stop listener is set only while loading; at 100 the listener is left as it
                // was.
                if (progress < 100) activity.menuReloadButton.setOnClickListener { activity.stopLoading() }
                if (activity.isHomePage || app.util.ThemeUtils.isNightMode(activity)) {
                    // the icon tint on the home page or in night mode
                    (activity.menuReloadButton.getChildAt(0) as ImageView).setColorFilter(
                        ContextCompat.getColor(
                            activity,
                            R.color.white
                        ), PorterDuff.Mode.SRC_IN
                    )
                } else { // the icon tint on a regular page
                    (activity.menuReloadButton.getChildAt(0) as ImageView).setColorFilter(
                        ContextCompat.getColor(
                            activity,
                            R.color.menu_item
                        ), PorterDuff.Mode.SRC_IN
                    )
                }
                // As with the listener, the close icon is set only below 100.
                if (progress < 100) (activity.menuReloadButton.getChildAt(0) as ImageView)
                    .setImageResource(R.drawable.ic_close)

                // With no current web view or no forward history, the menu's forward button is
                // dimmed to 0.3.
                if (activity.currentWebView != null) {
                    if (activity.currentWebView!!.canGoForward())
                        activity.forwardButton().alpha = 1.0f
                    else
                        activity.forwardButton().alpha = .3f
                } else {
                    activity.forwardButton().alpha = .3f
                }
            }

            // While loading, the reload button shows a close icon and runs stopLoading instead;
            // onPageFinished turns it back, and a late 100 leaves it so.
            if (progress < 100) {
                activity.reload_bar.setOnClickListener { activity.stopLoading() }

                (activity.reload_bar.getChildAt(0) as ImageView).setImageDrawable(activity.resources.getDrawable(R.drawable.ic_close))
            }

            // NAVIGATION BUTTON COLORING SECTION
            val iconColor = when {
                // White on the home page or in night mode. With colored tabs, white over a dark
                // current color. Otherwise the menu_item color.
                activity.isHomePage || app.util.ThemeUtils.isNightMode(activity) -> Color.WHITE
                app.util.ThemeUtils.isColorTabsEnabled(activity) -> when {
                    Utils.isDarkColor(activity.currentColor()) -> Color.WHITE
                    else -> ContextCompat.getColor(activity, R.color.menu_item)
                }
                else -> ContextCompat.getColor(activity, R.color.menu_item)
            }

            // Apply color
            (activity.reload_bar.getChildAt(0) as ImageView).setColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
            
            // Set alpha for back button
            if (activity.currentWebView != null) {
                // Back and forward use the same rule: 1.0 when history allows the move, 0.3 when
                // it does not or there is no current web view.
                if ((activity.currentWebView!!).canGoBack()) {
                    activity.back_bar.alpha = 1.0f
                } else {
                    activity.back_bar.alpha = .3f
                }
            } else {
                activity.back_bar.alpha = .3f
            }
            
            // Set alpha for forward button
            if (activity.currentWebView != null) {
                if ((activity.currentWebView!!).canGoForward()) {
                    activity.forward_bar.alpha = 1.0f
                } else {
                    activity.forward_bar.alpha = .3f
                }
            } else {
                activity.forward_bar.alpha = .3f
            }
        }
    }


    override fun onReceivedIcon(view: WebView, icon: Bitmap?) {
        super.onReceivedIcon(view, icon)
        if (view == activity.currentWebView) {

            val favicon: Bitmap
            // With favicons off or no icon received, a letter avatar is drawn from the first
            // character of the title.
            if (app.util.ThemeUtils.isFaviconsEnabled(activity) && icon != null) {
                favicon = icon
            } else {
                favicon = Utils.drawTextOnDrawable(
                    activity,
                    R.drawable.black_circle,
                    view.title.substring(0, 1)
                )
            }
            activity.faviconBitmap = favicon

            // The favicon is saved under the page title on every icon event for the current tab,
            // home page included. onReceivedTitle reads these entries back.
            val edit = activity.faviconPrefs.edit()
            edit.putString(view.title, Utils.bitmapToBase64(activity.faviconBitmap!!)).apply()
            if (!activity.isHomePage) {
                // A page theme colour holding "#" is parsed as a color string; otherwise the icon's
                // dominant color is used, with 0 when Palette finds none.
                if (Utils.getPageThemeColor() != null
                    && Utils.getPageThemeColor()!!.contains("#")
                )
                    activity.setThemeColor(Color.parseColor(Utils.getPageThemeColor()))
                else
                    activity.setThemeColor(
                        Palette.from(icon!!).generate()
                            .getDominantColor(0)
                    )
                // The color set just above is what gets stored under the title, and
                // onReceivedTitle restores it later.
                activity.favicon.setImageBitmap(activity.faviconBitmap)
                activity.colorPrefs.edit()
                    .putInt(view.title, activity.currentColor()).apply()

                // Dynamic shortcuts need API 25 (N_MR1). Assigning a one-item list replaces all
                // dynamic shortcuts, so each page icon overwrites the last page's "shortcut_web".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    val shortcutManager = activity.getSystemService(ShortcutManager::class.java)

                    val pinShortcutInfo =
                        ShortcutInfo.Builder(activity, "shortcut_web")
                            .setShortLabel(view.title)
                            .setIcon(Icon.createWithBitmap(activity.faviconBitmap))
                            .setIntent(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(view.url)
                                )
                            )
                            .build()

                    assert(shortcutManager != null)
                    shortcutManager!!.dynamicShortcuts = listOf(pinShortcutInfo)
                }
                // With colored tabs off, the toolbar ends up white. The computed color was still
                // saved in colorPrefs first.
                if (!app.util.ThemeUtils.isColorTabsEnabled(activity)) activity.setThemeColor(
                    Color.WHITE
                )

                activity.updateTaskDescription()
            }
        }

        // This runs for every view, not only the current one. Example: a tab at index 2 titled
        // "Docs" stores key "2" with value "Docs#keyandvalue#" plus its url.
        try {
            // The tab entry is keyed by the view's index in browser, or "-1" if absent; the
            // value is title and url joined by "#keyandvalue#".
            val tabID = activity.browser.indexOf(view)
            val edit = activity.tabPrefs.edit()
            edit.putString(tabID.toString(), view.title + "#keyandvalue#" + view.url).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // On tablets the tab strip is refreshed here, in addition to the unconditional refresh
        // below.
        if (app.util.ThemeUtils.isTabletMode(activity) || Utils.isTablet(activity))
            activity.updateTabs()
        // Releases WebIconDatabase's hold on the current url's icon.
        WebIconDatabase.getInstance().releaseIconForPageUrl(activity.currentUrl)
        activity.updateTabs()
    }


    override fun onReceivedTitle(view: WebView, title: String) {
        super.onReceivedTitle(view, title)
        if (view == activity.currentWebView) {
            // The hint always shows the title. The text is replaced only when the field is not
            // focused, so text the user is typing is kept.
            activity.editUrl.setHint(title)
            if (!activity.editUrl.isFocused) activity.editUrl.setText(title)
            // With favicons off, a letter avatar is made and saved the first time a title is seen.
            // Titles already in faviconPrefs are skipped.
            if (!app.util.ThemeUtils.isFaviconsEnabled(activity) && !activity.isHomePage) {
                if (!activity.faviconPrefs.all.containsKey(title)) {
                    activity.faviconBitmap =
                        Utils.drawTextOnDrawable(
                            activity,
                            R.drawable.black_circle,
                            title.substring(0, 1)
                        )
                    activity.favicon.setImageBitmap(activity.faviconBitmap)

                    val edit = activity.faviconPrefs.edit()
                    edit.putString(view.title, Utils.bitmapToBase64(activity.faviconBitmap!!)).apply()
                }
            }
            // With favicons on, the icon saved by onReceivedIcon for this title is shown straight
            // away. A title with no saved entry leaves the current image as it is.
            if (!activity.isHomePage && app.util.ThemeUtils.isFaviconsEnabled(activity)) {
                if (activity.faviconPrefs.all.containsKey(title)) {
                    activity.favicon.setImageBitmap(
                        Utils.decodeBase64Bitmap(activity.faviconPrefs.getString(title, null)!!)
                    )
                }
            }
            // Restores the color saved for this page by onReceivedIcon, falling back to 0 when
            // none was stored.
            if (!activity.isHomePage && app.util.ThemeUtils.isColorTabsEnabled(activity)) {
                activity.setThemeColor(activity.colorPrefs.getInt(webView.title, 0))
                activity.updateTaskDescription()
            }
        }

        // Same tab entry as in onReceivedIcon, but built from the title passed in rather than
        // view.title.
        try {
            val tabID = activity.browser.indexOf(view)
            val edit = activity.tabPrefs.edit()
            edit.putString(tabID.toString(), title + "#keyandvalue#" + view.url).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (app.util.ThemeUtils.isTabletMode(activity) || Utils.isTablet(activity))
            activity.updateTabs()
    }


    /**
     * Only one custom view at a time: a second request is refused at once by reporting it hidden.
     */
    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        if (activity.customView() != null) {
            callback.onCustomViewHidden()
            return
        }
        // The view is stored first because onHideCustomView returns early without it.
        activity.setCustomView(view)

        webView.visibility = View.GONE
        activity.enterFullscreen()
        activity.toolbarLayout.visibility = View.GONE
        activity.customViewContainer.visibility = View.VISIBLE

        activity.customViewContainer.addView(view)

        // The callback is kept so onHideCustomView can signal WebView when fullscreen ends.
        activity.setCustomViewCallback(callback)
    }

}
