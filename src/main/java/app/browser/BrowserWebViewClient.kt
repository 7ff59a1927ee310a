/*
 * Drives the browser activity's UI from WebView navigation events, keeping all state on the
 * MainActivity it is given and mutating that activity's fields directly. A page start resets the
 * toolbar, clears per-page favicon, theme colour and blocked count, and shows the progress bar. A
 * page finish hides the progress bar, restyles the reload controls, records history and tab
 * entries in shared preferences, and then refreshes either the tabs or the general UI. Request
 * interception returns empty responses for blocked hosts and images, and can substitute a logo
 * image. Certificate errors are shown to the user in a dialog, and link loading is split between
 * the WebView, this client and external activities.
 */
package app.browser

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.net.http.SslError
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebIconDatabase
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.util.ThemeUtils
import app.util.Utils
import com.lemon.lime.MainActivity
import com.lemon.lime.R
import unnamed.ReloadClickListener
import unnamed.SslErrorDialogClickListener
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.URL

class BrowserWebViewClient(
        @JvmField val activity: MainActivity
) : WebViewClient() {
    @SuppressLint("SetTextI18n")
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        // The UI work below runs only when the finished page belongs to the visible WebView.
        // Background tabs skip it but still reach the history and tab bookkeeping further down.
        if (view === activity.currentWebView) {
            activity.resetToolbar()
            activity.progress_bar.isEnabled = false
            activity.progress_bar.visibility = View.GONE
            activity.progress_bar.progress = 0
            // The popup menu's reload button is refreshed only while the menu is open. Its icon is
            // tinted white on the home page or in night mode, and with the menu item colour
            // otherwise.
            if (MainActivity.getPopupMenu(activity).isShowing) {
                activity.menuReloadButton.setOnClickListener(ReloadClickListener(0, this))
                if (activity.isHomePage || ThemeUtils.isNightMode(activity)) {
                    (activity.menuReloadButton.getChildAt(0) as ImageView)
                            .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                } else {
                    (activity.menuReloadButton.getChildAt(0) as ImageView)
                            .setColorFilter(
                                    ContextCompat.getColor(activity, R.color.menu_item), PorterDuff.Mode.SRC_IN)
                }
                (activity.menuReloadButton.getChildAt(0) as ImageView).setImageResource(R.drawable.ic_reload)
            }
            activity.reload_bar.setOnClickListener(ReloadClickListener(1, this))
            (activity.reload_bar.getChildAt(0) as ImageView)
                    .setImageDrawable(activity.resources.getDrawable(R.drawable.ic_reload))
            // The menu colour applies only to a normal-theme, non-home page when URL parsing is
            // off or no tab is selected (index -1). Every other case is white; for example, the
            // home page is always white whatever the parsing setting.
            if (!(activity.isHomePage || ThemeUtils.isNightMode(activity)) &&
                    (!ThemeUtils.isUrlParsingEnabled(activity) || activity.currentTabIndex == -1)) {
                (activity.reload_bar.getChildAt(0) as ImageView)
                        .setColorFilter(
                                ContextCompat.getColor(activity, R.color.menu_item), PorterDuff.Mode.SRC_IN)
            } else {
                (activity.reload_bar.getChildAt(0) as ImageView)
                        .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
            }
            if (activity.swipeToRefresh.isRefreshing) activity.swipeToRefresh.isRefreshing = false
            if (!activity.isHomePage) {
                if (url.startsWith("file:///")) {
                    activity.favicon.setImageDrawable(activity.resources.getDrawable(R.drawable.icon))
                }
                if (ThemeUtils.isLinkSharingEnabled(activity)) {
                    ThemeUtils.saveLink(activity, "link", url)
                }
            }
        }
        // The counter rises on every qualifying finish, even when the URL is already stored, so
        // keys stay unique but can skip numbers. For example, with history_count at 4 and a URL
        // that is already stored, the count becomes 5 and nothing is written.
        if (!activity.isHomePage && !url.contains("nonet") && !url.contains("exitapp")) {
            val counter = ThemeUtils.getIntPref(activity, "history_count") + 1
            ThemeUtils.setIntPref(activity, "history_count", counter)
            // Duplicate check is by the stored URL, so a URL contained in a longer stored one is
            // still added.
            if (activity.historyPrefs.all.values.none { it.toString().endsWith("#keyandvalue#$url") }) {
                // Each entry is the page title, then the "#keyandvalue#" separator, then the URL,
                // stored under the new counter value as its key.
                activity.historyPrefs
                        .edit()
                        .putString("$counter", "${view.title}#keyandvalue#$url")
                        .apply()
            }
        }
        try {
            // Tab entries are keyed by the WebView's position in browser; a WebView not in the
            // list is stored under "-1".
            activity.tabPrefs
                    .edit()
                    .putString(activity.browser.indexOf(view).toString(), "${view.title}#keyandvalue#$url")
                    .apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // When sessions are kept, or on tablets, the tab list is rebuilt; otherwise only the
        // general UI refresh runs.
        if (ThemeUtils.isSessionKept(activity) || Utils.isTablet(activity)) {
            activity.updateTabs()
        } else {
            MainActivity.updateUi(activity)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, null)
        activity.resetToolbar()
        // Keeps this page's icon in the icon database and drops the cached bitmap, so the previous
        // page's favicon is not carried over.
        WebIconDatabase.getInstance().retainIconForPageUrl(url)
        activity.faviconBitmap = null
        // Per-page state (page theme colour, blocked count) must be cleared before any sub-requests of
        // the new page are intercepted.
        Utils.setPageThemeColor(null)
        activity.blockedCount.set(0)
        if (!activity.isHomePage) {
            activity.favicon.setImageResource(R.drawable.icon)
        }
        // ParseURL runs only on normal-theme, non-home pages, the same condition under which
        // onPageFinished may give the reload bar the menu colour.
        if (ThemeUtils.isUrlParsingEnabled(activity) && !(activity.isHomePage || ThemeUtils.isNightMode(activity))) {
            activity.ParseURL().execute(url)
        }
        activity.progress_bar.isEnabled = true
        activity.progress_bar.visibility = View.VISIBLE
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // The dialog is created without being shown, so its window animation and background can be
        // set before show().
        val builder: AlertDialog = AlertDialog.Builder(activity).create()
        var message = StringBuilder()
        message.append(activity.getString(R.string.ssl_cert_err)).append(".")
        // The message starts as the generic error text plus "."; the four listed primary errors
        // replace it with a specific text, and any other code keeps the generic one. Every variant
        // then ends with the continue-anyway question.
        when (error.primaryError) {
            SslError.SSL_NOTYETVALID -> message = StringBuilder(activity.getString(R.string.ssl_cert_not_yet_valid))
            SslError.SSL_EXPIRED -> message = StringBuilder(activity.getString(R.string.ssl_cert_expired))
            SslError.SSL_IDMISMATCH -> message = StringBuilder(activity.getString(R.string.ssl_cert_hostname_mismatch))
            SslError.SSL_UNTRUSTED -> message = StringBuilder(activity.getString(R.string.ssl_cert_not_trusted))
        }
        message.append(" ").append(activity.getString(R.string.question_continue_anyway))
        builder.setTitle(activity.getString(R.string.ssl_cert_err))
        builder.setMessage(message.toString())
        // Both buttons pass the same handler to one listener type, told apart by 0 for OK and 1
        // for Cancel.
        builder.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ok), SslErrorDialogClickListener(0, handler))
        builder.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), SslErrorDialogClickListener(1, handler))
        val wmlp = builder.window!!.attributes
        wmlp.windowAnimations = R.style.DialogAnimation
        // The background is a bottom-left to top-right gradient of the activity's colours with 15
        // dp rounded corners.
        val gd = GradientDrawable(GradientDrawable.Orientation.BL_TR, activity.gradientColors).apply { cornerRadius = Utils.dpToPx(activity, 15).toFloat() }
        val window = builder.window!!
        window.setBackgroundDrawable(gd)
        builder.show()
    }

    /**
     * This can be called off the UI thread for every resource of a page. The checks run in order:
     * ad blocking, then image blocking, then logo replacement, and the first match returns.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url
        try {
            // Requests to blocked third-party hosts get an empty response
            if (ThemeUtils.isAdBlockEnabled(activity) && (URLUtil.isHttpsUrl(url.toString()) || URLUtil.isHttpUrl(url.toString()))
                    && (url.host != Uri.parse(activity.currentUrl).host)
                    && Utils.shouldBlockHost(url.host)) {
                // The count is atomic and per page; onPageStarted resets it to zero. Same-host
                // requests are never counted, because they fail the host comparison above.
                activity.blockedCount.incrementAndGet()
                val empty = ByteArrayInputStream("".toByteArray())
                return WebResourceResponse("text/plain", "utf-8", empty)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Image requests are emptied when images are blocked; matching is by substring
        // anywhere in the path, so "/a.png/x" is caught too.
        if (ThemeUtils.isImageBlocked(activity)) {
            val urlPath = url.encodedPath
            if (urlPath!!.contains(".jpg") || urlPath.contains(".jpeg")
                    || urlPath.contains(".png") || urlPath.contains(".gif")) {
                val empty = ByteArrayInputStream("".toByteArray())
                return WebResourceResponse("text/plain", "utf-8", empty)
            }
        }
        // Because && binds tighter than ||, a path matches if it contains both "logos" and
        // "doodles", or if it contains the branding logo path alone. A matching request gets an
        // image streamed from a fixed remote address, with its MIME type taken from the content
        // resolver; if opening the stream fails, the request falls through.
        if (ThemeUtils.isGoogleLogoEnabled(activity) && url.toString().contains("google")
                && (url.encodedPath!!.contains("logos") && url.encodedPath!!.contains("doodles")
                        || url.encodedPath!!.contains("images/branding/googlelogo"))) {
            try {
                return WebResourceResponse(
                        activity.contentResolver.getType(url),
                        "UTF-8",
                        URL("https://assets.example/lime/colored_logo.png").openStream())
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // The superclass result lets the WebView fetch the resource normally.
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val activities = activity.packageManager.queryIntentActivities(i, 0)
        // Network URLs are loaded by the WebView; in some modes they are loaded here instead, with a
        // DNT header.
        if (URLUtil.isNetworkUrl(url)) {
            // On the home page or in DNT mode, the URL is loaded here with the header, and true
            // cancels the WebView's own load. Returning false instead lets the WebView load it
            // without the header.
            if (ThemeUtils.isDoNotTrackEnabled(activity) || activity.isHomePage) {
                val extraHeaders = hashMapOf<String, String>()
                extraHeaders["DNT"] = "1"
                view.loadUrl(url, extraHeaders)
                return true
            }
            return false
        } else if (activities.size > 0) {
            Log.d("com.lemon.lime", url)
            // The implicit intent is started for any non-network scheme that has a handler. With
            // two or more matching activities, the method returns true, so the WebView does not
            // load the URL itself.
            activity.startActivity(i)
            // Returns false only when exactly one activity matches and it is this app's.
            return activities.size != 1 || activities[0].activityInfo.packageName != "com.lemon.lime"
        } else {
            // Schemes that no activity can handle are left to the WebView.
            return false
        }
    }
}
