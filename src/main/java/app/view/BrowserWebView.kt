package app.view

import android.content.Context
import android.webkit.WebView

/**
 * The WebView of a browser tab.
 */
class BrowserWebView(context: Context) : WebView(context)
