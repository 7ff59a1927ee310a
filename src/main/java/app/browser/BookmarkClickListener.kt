/*
 * Toggles the bookmark for the current web view's page from the popup menu. Bookmarks are stored
 * as the page title, the #keyandvalue# separator, then the URL. A stored entry ending in this
 * page's URL is removed and a deleted message is shown; otherwise a new entry is added. The popup
 * is dismissed and the bookmark state refreshed on every path.
 */
package app.browser

import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.Toast
import app.util.ThemeUtils
import app.util.Utils
import com.lemon.lime.MainActivity
import com.lemon.lime.R

class BookmarkClickListener(val mActivity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        if (mActivity.currentWebView != null) {
            val map = MainActivity.getBookmarks(mActivity).all
            var bookmarkKey: String? = null
            // A bookmark matches when its stored URL is this one; the last matching key wins if
            // several bookmarks hold this URL.
            for ((key, value) in map) {
                if (value.toString().endsWith("#keyandvalue#" + mActivity.currentWebView!!.url)) {
                    bookmarkKey = key
                }
            }
            // Built in the same title, separator, URL layout that the loop above matches with
            // endsWith.
            val entry = mActivity.currentWebView!!.title + "#keyandvalue#" + mActivity.currentWebView!!.url
            if (mActivity.currentWebView!!.url != null) {
                // A bookmark found by the loop above is removed.
                if (bookmarkKey != null) {
                    MainActivity.getBookmarks(mActivity).edit().remove(bookmarkKey).apply()
                    // The toast appears at the top or bottom according to the user's toast-on-top
                    // setting.
                    val gravity = if (ThemeUtils.isToastOnTop(mActivity)) {
                        Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    } else {
                        Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    }
                    val text = mActivity.getString(R.string.bookmark_deleted)
                    Utils.showMessage(mActivity, null, text, Toast.LENGTH_SHORT, gravity)
                    MainActivity.getPopupMenu(mActivity).dismiss()
                    MainActivity.updateBookmarkState(mActivity)
                    return
                }
            }
            MainActivity.getPopupMenu(mActivity).dismiss()
            if (ThemeUtils.isAnimationEnabled(mActivity)) {
                // With animations enabled the entry is added by AddBookmarkRunnable 500 ms after
                // the popup is dismissed; otherwise it is added at once.
                Handler().postDelayed(
                    AddBookmarkRunnable(
                        this,
                        entry
                    ), 500
                )
            } else {
                MainActivity.addBookmark(mActivity, entry)
            }
        }
        // Reached on every path that does not return early, including when no web view is open, so
        // the add path dismisses the popup twice.
        MainActivity.getPopupMenu(mActivity).dismiss()
        MainActivity.updateBookmarkState(mActivity)
    }
}
