package app.browser

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.AdapterView
import app.util.ThemeUtils
import app.util.Utils
import com.lemon.lime.FloatingWindow
import com.lemon.lime.MainActivity
import com.lemon.lime.ReaderActivity
import com.lemon.lime.R
import com.lemon.lime.settings.HistoryActivity
import com.lemon.lime.settings.SettingsActivity

class MainMenuItemClickListener(private val activity: MainActivity) : AdapterView.OnItemClickListener {

    /**
     * Handles a tap in the main popup menu. The popup is dismissed first, then the tapped position
     * is mapped to an action. The mapping depends on whether a current web view exists: with one,
     * positions 1 to 13 are handled; without one, only positions 0 to 6 are handled, and none of
     * those touch the page. The actions open tabs on the home page, start the history, downloads,
     * reader or settings screens, or start the FloatingWindow service with a link.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Dismissing before acting means the popup also closes for positions with no case, such as
        // 0 when a page is open.
        MainActivity.getPopupMenu(activity).dismiss()
        if (activity.currentWebView != null) {
            when (position) {
                // Both new-tab entries load the home page and differ only in the boolean passed to
                // openInNewTab: false here, true on the next line.
                1 -> MainActivity.openInNewTab(activity, ThemeUtils.getHomePage(activity), false)
                2 -> MainActivity.openInNewTab(activity, ThemeUtils.getHomePage(activity), true)
                // The bookmarks and history entries start the same HistoryActivity, and only this
                // one adds isBookmarkActivity set to true. Each screen launched here uses the same
                // slide-in-from-right transition.
                3 -> {
                    activity.startActivity(Intent(activity, HistoryActivity::class.java).putExtra("isBookmarkActivity", true))
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
                4 -> {
                    activity.startActivity(Intent(activity, HistoryActivity::class.java))
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
                5 -> {
                    // Opens the system downloads list through the DownloadManager view action
                    // rather than an in-app screen.
                    activity.startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS))
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
                // Share, copy and bookmark all read the title and url from the current web view,
                // which the branch test has already found non-null.
                6 -> Utils.shareLink(activity, activity.currentWebView!!.title, activity.currentWebView!!.url)
                7 -> Utils.copyToClipboard(activity, activity.currentWebView!!.url)
                8 -> MainActivity.addBookmark(activity, activity.currentWebView!!.title, activity.currentWebView!!.url)
                9 -> MainActivity.showFindBar(activity)
                // The reader gets the current page's address as its intent data, parsed into a
                // Uri.
                10 -> activity.startActivity(
                        Intent(
                                activity,
                                ReaderActivity::class.java
                        ).setData(Uri.parse(activity.currentWebView!!.url))
                )
                11 -> activity.showShortcutDialog()
                // From Android 6.0, drawing over other apps needs a runtime grant. Without it, the
                // user is sent to this app's overlay settings page and no window is started, so
                // the entry must be chosen again after granting.
                12 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(activity)) {
                        activity.startActivity(
                                Intent(
                                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + activity.packageName)
                                )
                        )
                    } else {
                        var url = ThemeUtils.getHomePage(activity)
                        if (activity.currentWebView != null) {
                            url = activity.currentWebView!!.url
                        }
                        // The FloatingWindow service receives the page address under the link
                        // extra. The whole task is then moved to the back, so the app's own
                        // screens leave the foreground.
                        activity.startService(
                                Intent(
                                        activity.applicationContext,
                                        FloatingWindow::class.java
                                ).putExtra("link", url)
                        )
                        activity.moveTaskToBack(true)
                    }
                } else {
                    var url = ThemeUtils.getHomePage(activity)
                    if (activity.currentWebView != null) {
                        url = activity.currentWebView!!.url
                    }
                    activity.startService(
                            Intent(
                                    activity.applicationContext,
                                    FloatingWindow::class.java
                            ).putExtra("link", url)
                    )
                    activity.moveTaskToBack(true)
                }
                13 -> {
                    activity.startActivity(Intent(activity, SettingsActivity::class.java))
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
            }
        } else {
            // Without a current web view, positions 0 to 6 map to new tab, the second new-tab
            // variant, bookmarks, history, downloads, floating window and settings.
            when (position) {
                0 -> MainActivity.openInNewTab(activity, ThemeUtils.getHomePage(activity), false)
                1 -> MainActivity.openInNewTab(activity, ThemeUtils.getHomePage(activity), true)
                2 -> {
                    activity.startActivity(Intent(activity, HistoryActivity::class.java).putExtra("isBookmarkActivity", true))
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
                3 -> {
                    activity.startActivity(Intent(activity, HistoryActivity::class.java))
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
                4 -> {
                    activity.startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS))
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
                5 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(activity)) {
                        activity.startActivity(
                                Intent(
                                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + activity.packageName)
                                )
                        )
                    } else {
                        // The link falls back to the home page when no web view is present.
                        val url =
                                if (activity.currentWebView != null)
                                    activity.currentWebView!!.url
                                else
                                    ThemeUtils.getHomePage(activity)
                        activity.startService(
                                Intent(
                                        activity.applicationContext,
                                        FloatingWindow::class.java
                                ).putExtra("link", url)
                        )
                        activity.moveTaskToBack(true)
                    }
                } else {
                    val url =
                            if (activity.currentWebView != null)
                                activity.currentWebView!!.url
                            else
                                ThemeUtils.getHomePage(activity)

                    activity.startService(
                            Intent(
                                    activity.applicationContext,
                                    FloatingWindow::class.java
                            ).putExtra("link", url)
                    )
                    activity.moveTaskToBack(true)
                }
                // Settings opens with the same slide transition as the other screens.
                6 -> {
                    activity.startActivity(Intent(activity, SettingsActivity::class.java))
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
            }
        }
    }
}
