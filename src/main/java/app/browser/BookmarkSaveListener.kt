/*
 * Saves a bookmark when the dialog's confirm button is pressed. The title and URL come from the
 * two input fields and are stored in the bookmarks preferences under a key taken from a running
 * counter. If the user changed the title, an icon is also stored under the new title: the current
 * page's favicon, or else a generated letter icon. It then shows a "bookmarked" message at the top
 * or bottom of the screen.
 */
package app.browser

import android.content.DialogInterface
import android.view.Gravity
import android.widget.EditText
import android.widget.Toast
import app.util.ThemeUtils
import app.util.Utils
import app.util.Utils.bitmapToBase64
import app.util.Utils.drawTextOnDrawable
import com.lemon.lime.MainActivity
import com.lemon.lime.R
import androidx.appcompat.app.AlertDialog

class BookmarkSaveListener(
    private val activity: MainActivity,
    private val titleInput: EditText,
    private val urlInput: EditText,
    private val originalTitle: String,
    private val builder: AlertDialog.Builder
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // The counter is raised and written back before the entry is stored, so each bookmark gets
        // the next key; with a stored count of 4, this bookmark is saved under "5".
        var count = ThemeUtils.getIntPref(activity, "bookmarks_count") + 1
        ThemeUtils.setIntPref(activity, "bookmarks_count", count)
        val title = titleInput.text.toString()
        val url = urlInput.text.toString()
        // The value joins title and URL with "#keyandvalue#", the same format that history and tab
        // entries use in BrowserViewClient.
        MainActivity.getBookmarks(activity).edit()
            .putString(
                count.toString(),
                "$title#keyandvalue#$url"
            ).apply()

        // Save the bookmark icon under the new title when the title was modified
        if (title != originalTitle) {
            // The icon always comes from the current web view, not from the URL typed in the
            // dialog. The fallback draws the first character of that page's title on a black
            // circle.
            if (activity.currentWebView!!.favicon != null && ThemeUtils.isFaviconSaveEnabled(activity)) {
                activity.faviconPrefs.edit()
                    .putString(title, bitmapToBase64(activity.currentWebView!!.favicon)).apply()
            } else {
                activity.faviconPrefs.edit()
                    .putString(
                        title, bitmapToBase64(
                            drawTextOnDrawable(
                                activity, R.drawable.black_circle,
                                activity.currentWebView!!.title.substring(0, 1)
                            )
                        )
                    ).apply()
            }

        }

        // Either way the message is centred horizontally; only the vertical edge depends on the
        // toast-position preference.
        val gravity: Int = if (ThemeUtils.isToastOnTop(activity)) {
            Gravity.TOP or Gravity.CENTER_HORIZONTAL
        } else {
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        }
        Utils.showMessage(
            activity, null, activity.getString(R.string.bookmarked),
            Toast.LENGTH_SHORT, gravity
        )

        builder.create().dismiss()

    }
}
