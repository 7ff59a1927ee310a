package app.browser

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Base64
import android.util.Log
import android.view.ContextMenu
import android.view.View
import android.widget.AdapterView
import app.util.Utils
import androidx.appcompat.app.AlertDialog
import com.lemon.lime.MainActivity
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * Handles taps in the long-press context menu. Positions 0 to 6 map to menu rows; any other
 * position only closes the menu. imageMode decides whether row 6 saves an image.
 */
class ContextMenuItemClickListener internal constructor(val activity: MainActivity, val imageMode: Boolean, val menu: ContextMenu, val dialog: AlertDialog) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (position) {
            0 -> activity.currentWebView!!.loadUrl(MainActivity.getContextUrl(activity))
            1 -> MainActivity.openInNewTab(activity, MainActivity.getContextUrl(activity), false)
            2 -> MainActivity.openInNewTab(activity, MainActivity.getContextUrl(activity), true)
            3 -> Utils.copyToClipboard(activity, MainActivity.getContextUrl(activity))
            4 -> Thread(PageTitleFetcher(this)).start()
            5 -> MainActivity.addBookmark(activity, null, MainActivity.getContextUrl(activity))
            // Data URIs are decoded and saved directly, other links go to the downloader
            6 -> if (imageMode) {
                // Only a data URI is decoded here. Any other image URL is passed to the background
                // downloader with an empty third argument.
                if (MainActivity.getContextUrl(activity)!!.contains("data:image/")) {
                    // The header, whatever the image type, ends at the first comma.
                    val base64Image = MainActivity.getContextUrl(activity)!!.substringAfter(",")
                    val imageAsBytes = Base64.decode(base64Image.toByteArray(), Base64.DEFAULT)
                    // decodeByteArray returns null when the bytes are not an image; that is logged
                    // as a failed save.
                    val decodedImage = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size)
                    val root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
                    // The name is unique per millisecond; the bitmap is written as PNG.
                    val fname = "image" + System.currentTimeMillis() + ".png"
                    val f = File(root, fname)
                    try {
                        // compress returns false on failure, which is only logged.
                        if (decodedImage == null || !FileOutputStream(f).use { decodedImage.compress(Bitmap.CompressFormat.PNG, 90, it) }) {
                            Log.e("com.lemon.lime", "error while saving bitmap " + root + fname)
                        }
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }

                } else {
                    Utils.downloadInBackground(activity, MainActivity.getContextUrl(activity), "")
                }
            }
        }
        // Runs after every row, including unmatched positions, so the menu is closed, its state
        // reset and the dialog dismissed whatever was tapped.
        MainActivity.closeContextMenu(activity, menu)
        activity.onPopupDismissed()
        dialog.dismiss()
    }
}
