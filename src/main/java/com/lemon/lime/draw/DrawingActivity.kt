package com.lemon.lime.draw

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

/**
 * Drawing screen opened by typing lime://draw in the URL bar: the finger's strokes are drawn on a
 * white sheet.
 */
class DrawingActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(DrawingView(this))
    }

    /**
     * Keeps every stroke in one path: a touch down starts a new stroke, each move extends it.
     */
    class DrawingView(context: Context) : View(context) {
        /**
         * Holds every stroke; nothing clears it, so it grows for the view's whole lifetime.
         */
        private val path = Path()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = 12f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        init {
            setBackgroundColor(Color.WHITE)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                // moveTo starts a new subpath, so a new stroke is not joined by a line to the end
                // of the previous one.
                MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
                MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
            }
            invalidate()
            // Returning true claims the gesture; without it no MOVE events would follow the DOWN.
            return true
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawPath(path, paint)
        }
    }
}
