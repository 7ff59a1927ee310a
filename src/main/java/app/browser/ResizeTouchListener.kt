/*
 * On touch down the window's position, size and the raw touch point are saved. Each move adds the
 * finger's offset from that point to the saved values, then pushes the layout through the window
 * manager. A quick second touch down switches from moving to resizing.
 */
package app.browser

import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.lemon.lime.FloatingWindow
import com.lemon.lime.R
import kotlin.math.abs

/**
 * Drags the floating window or resizes it by touch, depending on dragMovesWindow.
 */
class ResizeTouchListener(private val window: FloatingWindow) : View.OnTouchListener {
    private val mParams: WindowManager.LayoutParams = window.layoutParams
    private var mOrigX = 0.0
    private var mOrigY = 0.0
    private var mOrigWidth = 0
    private var mOrigHeight = 0
    private var mTouchX = 0.0
    private var mTouchY = 0.0
    override fun onTouch(v: View, motion: MotionEvent): Boolean {
        when (motion.action) {
            MotionEvent.ACTION_DOWN -> {
                mOrigX = mParams.x.toDouble()
                mOrigY = mParams.y.toDouble()
                mOrigWidth = mParams.width
                mOrigHeight = mParams.height
                mTouchX = motion.rawX.toDouble()
                mTouchY = motion.rawY.toDouble()
                // While moving, a touch down within 300 ms of the previous one switches to
                // resizing; while resizing, any touch down switches back to moving.
                window.dragMovesWindow =
                        !window.dragMovesWindow || System.currentTimeMillis() - window.lastTouchDownTime > 300
                window.lastTouchDownTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_MOVE -> {
                if (window.dragMovesWindow) {
                    mParams.x = (mOrigX + (motion.rawX - mTouchX)).toInt()
                    mParams.y = (mOrigY + (motion.rawY - mTouchY)).toInt()
                } else {
                    window.fullscreenButton.setImageResource(R.drawable.ic_fullscreen)
                    window.shadow.visibility = View.GONE
                    val display = window.windowManager.defaultDisplay
                    var x = display.width
                    var y = display.height
                    // Width grows with a rightward drag, and height grows with an upward drag
                    // because the y offset is subtracted. For example, a 600-wide start dragged 50
                    // px right gives 650.
                    val futureWid = mOrigWidth + (motion.rawX - mTouchX).toInt()
                    val futureHeight = mOrigHeight - (motion.rawY - mTouchY).toInt()
                    when {
                        // At or above display width minus 100 the width becomes display width
                        // minus 110; at or below 535 it becomes 545; otherwise it changes only
                        // when at least 20 from the display width. With a 1080 display, 1000 gives
                        // 970, 500 gives 545 and 700 stays 700.
                        futureWid >= x - 100 -> {
                            x -= 110
                            mParams.width = x
                        }
                        futureWid <= 535 -> {
                            mParams.width = 545
                        }
                        // Offsets since the touch started are added to the start size.
                        abs(futureWid - x) >= 20 -> {
                            mParams.width = futureWid
                        }
                    }
                    when {
                        // Height uses the same limits, measured against the display height.
                        futureHeight >= y - 100 -> {
                            y -= 110
                            mParams.height = y
                        }
                        futureHeight <= 535 -> mParams.height = 545
                        abs(futureHeight - y) >= 20 -> mParams.height = futureHeight
                    }
                }
                // In both modes the window's width and height fields are kept equal to the layout
                // parameters.
                window.width = mParams.width
                window.height = mParams.height
                window.windowManager.updateViewLayout(window.containerLayout, mParams)
            }
        }
        // Returning false leaves the event unconsumed.
        return false
    }
}
