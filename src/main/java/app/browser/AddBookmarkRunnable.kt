/*
 * Adds mEntry as a bookmark through MainActivity.addBookmark, using mParent's activity, when run.
 */
package app.browser

import com.lemon.lime.MainActivity

class AddBookmarkRunnable(private val mParent: BookmarkClickListener, private val mEntry: String) : Runnable {

    override fun run() { MainActivity.addBookmark(mParent.mActivity, mEntry) }
}
