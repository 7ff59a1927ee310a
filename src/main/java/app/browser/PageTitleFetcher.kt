/*
 * Loads the page at the context-menu URL with Jsoup and shares the link with the page title as its
 * subtitle. If the request throws an IOException, the link is still shared, only without a title.
 */
package app.browser

import app.util.Utils.shareLink
import com.lemon.lime.MainActivity
import java.io.IOException
import org.jsoup.Jsoup

/**
 * A thread to fetch the title of a link.
 */
class PageTitleFetcher(private val task: ContextMenuItemClickListener) : Runnable {
    /**
     * Jsoup's get() is a blocking network call, so this must run off the Android main thread.
     */
    override fun run() {
        try {
            val doc = Jsoup.connect(MainActivity.getContextUrl(task.activity)).get()
            val appContext = task.activity.applicationContext
            val shareSubtitle = doc.title()
            shareLink(appContext, shareSubtitle, MainActivity.getContextUrl(task.activity))
        } catch (e: IOException) {
            val appContext = task.activity.applicationContext
            shareLink(appContext, null, MainActivity.getContextUrl(task.activity))
            e.printStackTrace()
        }

    }
}
