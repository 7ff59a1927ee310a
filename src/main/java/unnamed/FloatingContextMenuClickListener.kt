/*
 * Handles a click on a floating context-menu entry, with the action fixed by the integer mode
 * given at construction. Modes 0 to 3 cast host to WebViewTouchListener and work on host.window.
 * Mode 0 only hides window.shadow, mode 1 loads window.contextUrl into the current web view, mode
 * 2 opens it in a new tab through FloatingWindow.addTabFor, and mode 3 saves it. Each of these
 * modes hides the shadow once its action finishes, and any other mode throws NullPointerException.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Base64
import android.util.Log
import android.view.View
import app.browser.WebViewTouchListener
import app.util.Utils
import com.lemon.lime.FloatingWindow
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * Nothing checks mode or host when the listener is built; a host of the wrong type only fails on
 * click, as a ClassCastException from the cast in the chosen branch.
 */
class FloatingContextMenuClickListener(
    val mode: Int,
    val host: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                // A bare cast statement: it throws ClassCastException for any other host type, and
                // otherwise lets host be used as a WebViewTouchListener for the rest of the
                // branch.
                host as WebViewTouchListener
                host.window.shadow.visibility = View.GONE
            }
            1 -> {
                host as WebViewTouchListener
                // The !! throws when no web view is current, and in that case the shadow stays
                // visible.
                val webView = host.window.getCurrentWebView()!!

                webView.loadUrl(host.window.contextUrl)
                host.window.shadow.visibility = View.GONE
            }
            2 -> {
                host as WebViewTouchListener
                val f = host.window
                FloatingWindow.addTabFor(f, host.window.contextUrl)
                host.window.shadow.visibility = View.GONE
            }
            3 -> {
                host as WebViewTouchListener
                // Inline base64 images are decoded and written to Downloads; anything else is handed to the downloader
                if (host.window.contextUrl!!.contains("data:image/")) {
                    // Only the JPEG prefix is matched here; every other data:image type falls to
                    // the branch below, which strips the header up to the first comma.
                    if (host.window.contextUrl!!.contains("data:image/jpeg;base64,")) {
                        // replace removes the JPEG header wherever it appears, leaving only the
                        // base64 payload to decode.
                        val imageEncoded = host.window.contextUrl!!.replace(
                            "data:image/jpeg;base64,",
                            ""
                        ).toByteArray()
                        val imageAsBytes: ByteArray = Base64.decode(imageEncoded, Base64.DEFAULT)

                        val image = BitmapFactory.decodeByteArray(
                            imageAsBytes,
                            0,
                            imageAsBytes.size
                        )
                        val dir = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS
                        ).toString()
                        val filename = "image" + System.currentTimeMillis() + ".png"

                        val myFile = File(dir, filename)
                        try {
                            FileOutputStream(myFile).use { fos ->
                                // compress reports failure by returning false rather than throwing,
                                // so the failure is logged here; so are bytes that are no image.
                                if (image?.compress(Bitmap.CompressFormat.JPEG, 90, fos) != true) {
                                    Log.e("com.lemon.lime", "error while saving bitmap $dir$filename")
                                }
                            }
                        } catch (e: FileNotFoundException) {
                            // A file that cannot be opened for writing is only printed here, and
                            // the shadow is still hidden afterwards.
                            e.printStackTrace()
                        }
                    } else {
                        // substringAfter keeps the text after the first comma; if there is no
                        // comma it returns the whole URL, and that whole URL goes to the decoder.
                        val imageEncoded = host.window.contextUrl!!
                            .substringAfter(",").toByteArray()
                        // Malformed base64 makes decode throw IllegalArgumentException, which the
                        // FileNotFoundException handler below does not catch, so the shadow is not
                        // hidden in that case.
                        val imageAsBytes: ByteArray = Base64.decode(imageEncoded, Base64.DEFAULT)

                        val image = BitmapFactory.decodeByteArray(
                            imageAsBytes,
                            0,
                            imageAsBytes.size
                        )
                        val dir = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS
                        ).toString()
                        val filename = "image" + System.currentTimeMillis() + ".png"

                        val myFile = File(dir, filename)
                        try {
                            FileOutputStream(myFile).use { fos ->
                                if (image?.compress(Bitmap.CompressFormat.PNG, 90, fos) != true) {
                                    Log.e("com.lemon.lime", "error while saving bitmap $dir$filename")
                                }
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                } else Utils.downloadInBackground(host.window, host.window.contextUrl, "")
                // Reached after either save branch or after Utils.downloadInBackground returns, so
                // the shadow closes on all three paths.
                host.window.shadow.visibility = View.GONE
            }
            else -> throw NullPointerException()
        }
    }
}
