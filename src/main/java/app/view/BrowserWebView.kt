package app.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The WebView of a browser tab.
 */
class BrowserWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs)
