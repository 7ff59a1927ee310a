package com.lemon.lime.draw

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import com.lemon.lime.MainActivity
import com.lemon.lime.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawingActivityTest {

    @Test
    fun limeDrawInUrlBarOpensDrawingAndStrokeShows() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val url = main.findViewById<AutoCompleteTextView>(R.id.editUrl)
        url.setText("lime://draw")
        url.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        // nextStartedActivity returns the intent that the Enter key started.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DrawingActivity::class.java.name, intent.component!!.className)

        // Passing the captured intent lets DrawingActivity start with exactly what MainActivity
        // sent.
        val drawing = Robolectric.buildActivity(DrawingActivity::class.java, intent).setup().get()
        val view = drawing.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // The stroke runs along y 50 from x 10 to x 200, so it passes through (100, 50).
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 200f))
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50f, 0))
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // (100, 50) lies on the stroke and must be black. (100, 100) is 50 pixels below it and
        // must keep the white background.
        assertEquals(Color.BLACK, bitmap.getPixel(100, 50))
        assertEquals(Color.WHITE, bitmap.getPixel(100, 100))
    }
}
