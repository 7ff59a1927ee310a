package app.browser.client

import android.view.LayoutInflater

/**
 * What the browser screen gives its chrome clients; an Activity already has it.
 */
interface ChromeClientCallbacks {
    /**
     * Called each time a video loading view is inflated.
     */
    fun getLayoutInflater(): LayoutInflater
}
