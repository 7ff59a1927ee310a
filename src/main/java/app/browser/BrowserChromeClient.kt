/*
 * Connects a FloatingWindow's web view to its browser UI. Load progress, page titles and received
 * icons update the progress bar, the URL bar and the tab colour, and icons and colours are cached
 * in preferences keyed by page title. Full-screen content such as video is shown by hiding the web
 * view and adding the supplied view to the window's container. window.customView is the shared
 * state: it is non-null exactly while such a view is shown, set by onShowCustomView and cleared by
 * onHideCustomView.
 */
package app.browser

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.palette.graphics.Palette
import app.util.ThemeUtils
import app.util.Utils.bitmapToBase64
import com.lemon.lime.FloatingWindow
import com.lemon.lime.R

class BrowserChromeClient(
    private val window: FloatingWindow,
    private val webView: WebView
) : WebChromeClient() {

    /**
     * The loading view is inflated with no parent, and the lint warning about that is suppressed.
     */
    @SuppressLint("InflateParams")
    override fun getVideoLoadingProgressView(): View {
        return window.inflater.inflate(R.layout.video_progress, null)
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        // If no custom view is showing there is nothing to undo, so a repeated hide request does
        // nothing.
        if (window.customView == null) {
            return
        }
        webView.visibility = View.VISIBLE
        window.customViewContainer.visibility = View.GONE

        // Hide the custom view.
        window.customView!!.visibility = View.GONE

        // Remove the custom view from its container.
        window.customViewContainer.removeView(window.customView)
        // The WebView's callback is told the view is gone, and customView is then cleared so the
        // next show request is accepted.
        window.customViewCallback.onCustomViewHidden()

        window.customView = null
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // Only the visible tab drives the shared progress bar; progress from background tabs is
        // ignored.
        if (view === window.getCurrentWebView()) {
            window.progressBar.progress = newProgress
        }
    }

    override fun onReceivedIcon(view: WebView, icon: Bitmap?) {
        super.onReceivedIcon(webView, icon)
        if (ThemeUtils.isUrlParsingEnabled(window)
            && view == window.getCurrentWebView()) {
            // The colour is reset to the default before it is derived. With an icon, the palette's
            // dominant colour is used. Without one, the second test always holds because tabColor
            // was just reset, so the tab turns white.
            window.tabColor = window.defaultColor

            // Deriving a colour from the icon happens only when the page supplied no theme colour;
            // onPageStarted clears themeColor for each new page.
            if (window.themeColor == null) {
                val original = icon

                if (original != null) {
                    val palette = Palette.from(original).generate()
                    window.tabColor = palette.getDominantColor(window.defaultColor)
                } else if (webView.favicon == null && window.themeColor == null
                    || window.tabColor == window.defaultColor
                ) {
                    window.tabColor = Color.WHITE
                }
                // Update the theme colors
                window.updateTheme()
            }
        }

        // Icons are stored base64-encoded under the page title, so pages with the same title share
        // one entry.
        if (icon != null) {
            val data = window.storeIcons.edit()
            data.putString(view.title, bitmapToBase64(icon)).apply()
        }

        // The colour is saved for every page, including background tabs and when URL parsing is
        // off, in which case it is whatever tabColor already held.
        window.colors.edit().putInt(view.title, window.tabColor).apply()
        window.refreshTabs(false)
    }

    override fun onReceivedTitle(view: WebView, title: String) {
        super.onReceivedTitle(view, title)
        if (view == window.getCurrentWebView()
            && ThemeUtils.isUrlBarEnabled(window)) {

            window.editUrl.hint = title
            // The text is replaced only while the user is not editing the field, so typing is not
            // overwritten.
            if (!window.editUrl.isFocused) {
                window.editUrl.setText(title)
            }
        }
        window.refreshTabs(false)
    }

    override fun onShowCustomView(view: View, requestedOrientation: Int, callback: CustomViewCallback) {
        // Only one custom view can be shown at a time; a second request is declined at once
        // through its own callback. The orientation hint is ignored, and the logic matches the
        // two-argument overload below.
        if (window.customView != null) {
            callback.onCustomViewHidden()
        } else {
            window.customView = view
            webView.visibility = View.GONE

            window.customViewContainer.visibility = View.VISIBLE
            window.customViewContainer.addView(view)
            window.customViewCallback = callback
        }
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        if (window.customView != null) {
            callback.onCustomViewHidden()
            return
        }
        window.customView = view
        webView.visibility = View.GONE

        window.customViewContainer.visibility = View.VISIBLE
        window.customViewContainer.addView(view)
        window.customViewCallback = callback
    }

}
