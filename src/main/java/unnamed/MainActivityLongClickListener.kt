/*
 * Handles long presses on MainActivity views, with the action picked by the integer mode given at
 * construction and host cast to MainActivity. Both modes first give a short vibration and a shake
 * animation. Mode 0 then closes every tab, calls updateTabs and sets tabsLocked, while mode 1
 * shares the current page's title and URL. Both modes return true, and any other mode ends in
 * NullPointerException.
 */
package unnamed

import android.content.Context
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import app.util.Utils
import com.lemon.lime.MainActivity
import com.lemon.lime.R

class MainActivityLongClickListener(
    val mode: Int,
    val host: Any
) : View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        when (mode) {
            0 -> {
                host as MainActivity
                val vibrator = host.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

                // vibrate(long[], repeat) reads the array as a start delay followed by alternating
                // on and off times in milliseconds: a 1 ms wait, then six 3 ms pulses with 1 ms
                // gaps, about 24 ms in all; repeat -1 plays it once.
                val pattern = longArrayOf(
                    1,
                    3,
                    1,
                    3,
                    1,
                    3,
                    1,
                    3,
                    1,
                    3,
                    1,
                    3
                )
                vibrator.vibrate(pattern, -1)

                host.findViewById<ImageView>(R.id.new_tab_btn).startAnimation(
                    MainActivity.shakeAnimation(
                        host
                    )
                )

                // toList() gives a separate list to iterate over, so changes that closeTab makes
                // to host.browser cannot disturb the loop.
                for (view in host.browser.toList())
                    host.closeTab(view)
                host.updateTabs()
                host.tabsLocked = true
                return true
            }
            1 -> {
                host as MainActivity
                // kotlin.run, not this.run: inside a receiver lambda host is this@run.host, which
                // the cast above does not cover.
                kotlin.run {
                    val vibrator = host.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    val pattern = longArrayOf(
                        1,
                        3,
                        1,
                        3,
                        1,
                        3,
                        1,
                        3,
                        1,
                        3,
                        1,
                        3
                    )
                    vibrator.vibrate(pattern, -1)
                    host.findViewById<ImageView>(R.id.favicon).startAnimation(
                        MainActivity.shakeAnimation(
                            host
                        )
                    )
                    kotlin.run {
                        val mainActivity = host
                        try {
                            // The catch also covers the NullPointerException from currentWebView!!
                            // when currentWebView is null, so sharing is skipped and the long
                            // press still counts as handled.
                            Utils.shareLink(
                                mainActivity,
                                mainActivity.currentWebView!!.title, mainActivity.currentWebView!!.url
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // run is inline, so this return leaves onLongClick itself and not just the
                        // lambda.
                        return true
                    }
                }
            }
        }
        // Reached only for modes other than 0 and 1, since both of those branches return.
        throw NullPointerException()
    }
}
