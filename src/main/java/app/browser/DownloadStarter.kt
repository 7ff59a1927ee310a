/*
 * Passes WebView downloads to the system DownloadManager. Each request carries the page's cookies
 * and user agent, a file name guessed from the URL, the content disposition and the MIME type, a
 * destination in the public Downloads folder, and a notification that stays visible after
 * completion.
 */
package app.browser

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import com.lemon.lime.FloatingWindow
import com.lemon.lime.R

class DownloadStarter(private val window: FloatingWindow) : DownloadListener {

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // DownloadManager takes only http and https addresses; others are not downloaded.
        val request = try {
            DownloadManager.Request(Uri.parse(url))
        } catch (e: IllegalArgumentException) {
            return
        }

        request.setMimeType(mimetype)

        // The cookies for this URL are sent along so servers that need the browsing session still
        // serve the file.
        val cookies = CookieManager.getInstance().getCookie(url)
        request.addRequestHeader("cookie", cookies)

        request.addRequestHeader("User-Agent", userAgent)
        request.setDescription(window.getString(R.string.downloading))
        // The same guessed name is used for the notification title and for the saved file.
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype))

        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            URLUtil.guessFileName(url, contentDisposition, mimetype)
        )

        val downloadManager = window.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager.enqueue(request)
    }
}
