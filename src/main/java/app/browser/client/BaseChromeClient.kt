package app.browser.client

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebChromeClient
import com.lemon.lime.R

/**
 * The browser screen's chrome clients start from this one.
 */
open class BaseChromeClient(private val callbacks: ChromeClientCallbacks) : WebChromeClient() {

    /**
     * Shown while a full-screen video loads, as in the floating window.
     */
    @SuppressLint("InflateParams")
    override fun getVideoLoadingProgressView(): View = callbacks.getLayoutInflater().inflate(R.layout.video_progress, null)
}
