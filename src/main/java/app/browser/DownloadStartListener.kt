/*
 * Handles a download that the web view hands off. It builds a DownloadManager request that carries
 * the page's cookies and user agent, saves into the public Downloads folder under a guessed file
 * name, enqueues it and shows a toast naming the file. The file name is guessed from the same
 * three arguments for the title, the destination and the toast, so all three match.
 */
package app.browser

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.view.Gravity
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.widget.Toast
import app.util.ThemeUtils
import app.util.Utils
import com.lemon.lime.MainActivity
import com.lemon.lime.R

class DownloadStartListener(private val activity: MainActivity) : DownloadListener {
    override fun onDownloadStart(
            url: String?, userAgent: String?, contentDisposition: String?,
            mimetype: String?, contentLength: Long
    ) {
        // The DownloadManager takes only http and https addresses; others are not downloaded.
        val request = try {
            DownloadManager.Request(Uri.parse(url))
        } catch (e: IllegalArgumentException) {
            return
        }
        request.setMimeType(mimetype)
        // The cookies the web view holds for this address are sent with the request, so the
        // download uses the same session as the page.
        val cookie = CookieManager.getInstance().getCookie(url)
        request.addRequestHeader("cookie", cookie)
        request.addRequestHeader("User-Agent", userAgent)
        request.setDescription(activity.getString(R.string.downloading))
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype))
        request.allowScanningByMediaScanner()
        // The system notification stays visible while the file downloads and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                URLUtil.guessFileName(url, contentDisposition, mimetype)
        )
        val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        dm.enqueue(request)

        // The toast appears at the top centre or bottom centre, depending on
        // ThemeUtils.isToastOnTop.
        Utils.showMessage(
                activity,
                null,
                activity.getString(R.string.downloading) + " " + URLUtil.guessFileName(url, contentDisposition, mimetype),
                Toast.LENGTH_LONG,
                if (ThemeUtils.isToastOnTop(activity)) Gravity.TOP or Gravity.CENTER_HORIZONTAL else Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        )
    }
}
