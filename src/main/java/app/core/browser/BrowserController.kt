package app.core.browser

import com.lemon.lime.MainActivity

/**
 * Hands the browser screen to StopLoadingClickListener.
 */
class BrowserController(@JvmField val browser: MainActivity)
