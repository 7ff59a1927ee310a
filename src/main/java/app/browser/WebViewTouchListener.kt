/*
 * Turns raw touches on a floating window's web view into link taps and a context menu. ACTION_DOWN
 * records position and time, and ACTION_UP compares against them. A quick tap that barely moved
 * opens a tapped link in this web view. A press longer than 500 ms on a link or image shows a
 * floating menu over a blurred page snapshot. The method returns false at the end, so the WebView
 * still receives the events.
 */
package app.browser

import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.util.BlurUtils
import app.util.Utils.decodeBase64Bitmap
import app.util.Utils.dpToPx
import com.lemon.lime.FloatingWindow
import com.lemon.lime.R
import kotlin.math.abs
import unnamed.FloatingContextMenuClickListener

class WebViewTouchListener(
    val window: FloatingWindow,
    private val webView: WebView
) : View.OnTouchListener {

    /**
     * These are set only on ACTION_DOWN and read on ACTION_UP; move events in between are not
     * tracked.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var pressDuration = 0L
    private var touchDownTime = 0L
    /**
     * Movement of 5 or more in the event's coordinate units on either axis counts as a drag, so
     * neither the tap branch nor the long-press branch runs.
     */
    private val touchSlop = 5

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.x
                touchDownY = event.y
                touchDownTime = System.currentTimeMillis()
            }

            MotionEvent.ACTION_UP -> {
                val x = event.x
                val y = event.y
                // For example, down at 1000 ms and up at 1300 ms gives 300, a tap; up at 1800 ms
                // gives 800, a long press; exactly 500 matches neither branch.
                pressDuration = System.currentTimeMillis() - touchDownTime
                // Short tap on a link opens it
                if (abs(touchDownX - x) < touchSlop && abs(touchDownY - y) < touchSlop && pressDuration < 500) {
                    // The hit test comes from the touched view, but the link loads in this
                    // listener's webView. A quick tap on anything other than a link returns false
                    // here, before the long-press check.
                    val result = (view as WebView).hitTestResult
                    if (result.type == WebView.HitTestResult.ANCHOR_TYPE
                        || result.type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                        webView.loadUrl(result.extra)
                    } else {
                        return false
                    }
                }
                // Long press on a link or image shows the context menu
                if (abs(touchDownX - x) < touchSlop && abs(touchDownY - y) < touchSlop && pressDuration > 500) {
                    val result = webView.hitTestResult
                    // The touched link or image address is kept on the window; the menu listeners
                    // get this object, whose window property is public.
                    window.contextUrl = result.extra
                    var imageMode = false
                    var linkMode = false
                    // SRC_IMAGE_ANCHOR_TYPE, an image inside a link, counts only as an image, so
                    // it gets the image menu.
                    if (result.type == WebView.HitTestResult.IMAGE_TYPE
                        || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        imageMode = true
                    }
                    if (result.type == WebView.HitTestResult.ANCHOR_TYPE
                        || result.type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                        linkMode = true
                    }
                    if (!imageMode && !linkMode) {
                        return false
                    }

                    // The old blur is cleared first, so if decoding or blurring fails the
                    // background stays empty rather than showing an earlier page. Any exception is
                    // ignored.
                    try {
                        window.blurView.setImageBitmap(null)
                        val snapshot = decodeBase64Bitmap(window.pageSnapshot)
                        if (snapshot != null) {
                            window.blurView.setImageBitmap(BlurUtils.blur(snapshot, 0.5f, 45))
                        }
                    } catch (ignored: Exception) {
                    }

                    val openView = window.root.findViewById<TextView>(R.id.fl_context_open)
                    // The first menu item reads "view image" for images and "open" for links.
                    if (imageMode) {
                        openView.setText(R.string.view_image)
                    } else {
                        openView.setText(R.string.open)
                    }
                    window.shadow.visibility = View.VISIBLE

                    // Codes 0 to 3 choose what FloatingContextMenuClickListener does: the shadow, open,
                    // open in new tab, or download.
                    window.shadow.setOnClickListener(FloatingContextMenuClickListener(0, this))

                    val gradientDrawable = GradientDrawable(
                        GradientDrawable.Orientation.BL_TR,
                        intArrayOf(
                            ContextCompat.getColor(window, R.color.start_light),
                            ContextCompat.getColor(window, R.color.center_light),
                            ContextCompat.getColor(window, R.color.end_light)
                        )
                    )
                    // The gradient follows the light theme colours and has 15 dp corners,
                    // converted to pixels for this window.
                    gradientDrawable.cornerRadius = dpToPx(window, 15).toFloat()
                    val bg = window.root.findViewById<ScrollView>(R.id.menuPopupBg)
                    bg.background = gradientDrawable

                    // openTab is the same view as openView above; it is looked up again to attach
                    // its listener.
                    val openTab = window.root.findViewById<TextView>(R.id.fl_context_open)
                    val openNew = window.root.findViewById<TextView>(R.id.fl_context_open_new_tab)
                    val download = window.root.findViewById<TextView>(R.id.fl_context_download)
                    if (window.typeface != null) {
                        openTab.typeface = window.typeface
                        openNew.typeface = window.typeface
                        download.typeface = window.typeface
                    }

                    openTab.setOnClickListener(FloatingContextMenuClickListener(1, this))
                    openNew.setOnClickListener(FloatingContextMenuClickListener(2, this))

                    // Download is offered only for images; for links it is hidden, so a listener
                    // attached during an earlier image menu cannot be reached.
                    if (imageMode) {
                        download.visibility = View.VISIBLE
                        download.setOnClickListener(FloatingContextMenuClickListener(3, this))
                    } else {
                        download.visibility = View.GONE
                    }
                }
            }
        }
        // The touch is never consumed here, so scrolling and other WebView handling continue as
        // normal.
        return false
    }
}
