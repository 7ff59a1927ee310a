package app.util

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Tells left and right swipes apart through a GestureDetector; subclasses act on them.
 */
open class SwipeTouchListener(context: Context) : View.OnTouchListener {

    protected val gestureDetector = GestureDetector(context, SwipeGestureListener())

    open fun onSwipeLeft() {}

    open fun onSwipeRight() {}

    override fun onTouch(view: View, event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)

    private inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {

        // Claiming the down event makes the detector receive the rest of the gesture, so a fling
        // can be seen.
        override fun onDown(e: MotionEvent): Boolean = true

        // A fling counts as a swipe when it runs mostly sideways, far and fast enough.
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Without the start event no distance can be measured.
            if (e1 == null) return false
            val distanceX = e2.x - e1.x
            // Needs |dx| > |dy|, |dx| ≥ 100 px and |vx| ≥ 100 px/s: dx 150, dy 40, vx 500 is a
            // right swipe.
            if (Math.abs(distanceX) <= Math.abs(e2.y - e1.y) || Math.abs(distanceX) < 100 || Math.abs(velocityX) < 100)
                return false
            if (distanceX > 0) onSwipeRight() else onSwipeLeft()
            return true
        }
    }
}
