/*
 * Follows page loads in a FloatingWindow's web views and filters their network requests. At page
 * start it shows the URL, shows the progress bar, clears the theme and tab colours and, for the
 * visible tab, starts ParseURL. At page finish it hides progress, adds the page to history unless
 * its URL is already stored, and records the tab's title and URL in browserTabs. Requests can be
 * answered locally: an empty body for blocked ad hosts, or a replacement image for Google logo
 * paths.
 */
package app.browser

import android.graphics.Bitmap
import android.preference.PreferenceManager
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.util.ThemeUtils
import app.util.Utils.shouldBlockHost
import com.lemon.lime.FloatingWindow
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.URL

class BrowserViewClient(private val window: FloatingWindow) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        if (ThemeUtils.isUrlBarEnabled(window)
            && view == window.getCurrentWebView()) {
            window.editUrl.setText(view.url)
        }

        // Progress is disabled, hidden and reset to 0, so the next page's bar starts empty.
        window.progressBar.isEnabled = false
        window.progressBar.visibility = View.GONE
        window.progressBar.progress = 0

        // history_count rises on every finished load, even when the URL is skipped as a duplicate,
        // so history keys can have gaps: count 7 becomes 8, and "8" is used only if the page is
        // new.
        var count = PreferenceManager.getDefaultSharedPreferences(window)
            .getInt("history_count", 0)
        count += 1
        PreferenceManager.getDefaultSharedPreferences(window)
            .edit()
            .putInt("history_count", count)
            .apply()

        // Skips URLs already stored; a URL inside a longer saved one is another page.
        if (window.history.all.values.none { it.toString().endsWith("#keyandvalue#" + url!!) }) {
            // Add the loaded page to history
            window.history.edit().putString(
                count.toString(), view.title + "#keyandvalue#" + url
            ).apply()
        }

        // The tab entry is keyed by the view's position in window.webViews; a view not in that
        // list gets the key "-1". Any exception is printed and the rest of the method still runs.
        try {
            window.browserTabs
                .edit()
                .putString(
                    window.webViews.indexOf(view).toString(),
                    view.title + "#keyandvalue#" + url
                )
                .apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        window.refreshTabs(true)

        // Update the theme colors
        window.updateTheme()
    }

    /**
     * Returning false lets the WebView load every URL itself, with no app handling.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return false
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (ThemeUtils.isUrlBarEnabled(window)
            && view == window.getCurrentWebView()) {
            // The URL bar shows the raw URL while loading; BrowserChromeClient replaces it with
            // the title once one arrives.
            window.editUrl.setText(url)
        }

        window.progressBar.isEnabled = true;
        window.progressBar.visibility = View.VISIBLE

        // The previous page's colours are cleared so they do not carry over before ParseURL and
        // the icon handler set new ones.
        window.themeColor = null

        window.tabColor = window.defaultColor

        if (ThemeUtils.isUrlParsingEnabled(window)
            && view == window.getCurrentWebView()) {
            window.ParseURL().execute(url)
        }

    }

    /**
     * A blocked host receives an empty text/plain body, so nothing from it loads.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val uri = request.url

        try {
            if (ThemeUtils.isAdBlockEnabled(window)) {
                if (shouldBlockHost(uri.host)) {
                    return WebResourceResponse(
                        "text/plain",
                        "utf-8",
                        ByteArrayInputStream("".toByteArray())
                    )
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // The "google" test is a substring match on the whole URI. A matching logo path gets a
        // remote image with the MIME type that contentResolver reports for the request URI. If
        // opening that stream fails, the request falls through to normal loading.
        if (ThemeUtils.isGoogleLogoEnabled(window)
            && uri.toString().contains("google")) {
            // Detect a Google logo
            if (uri.encodedPath!!.contains("logos")
                && uri.encodedPath!!.contains("doodles")
                || uri.encodedPath!!.contains("images/branding/googlelogo")
            ) {
                try {
                    return WebResourceResponse(
                        window.contentResolver.getType(uri),
                        "UTF-8",
                        URL("http://logo-host.example/colored_logo.png").openStream()
                    )
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        // The default implementation returns null, which makes the WebView fetch the resource
        // normally.
        return super.shouldInterceptRequest(view, request)
    }

}
