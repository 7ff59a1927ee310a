/*
 * A FrameLayout on a hardware layer that adds antialias and bitmap-filter flags while drawing its
 * children; each size change posts a LayerRefresher, whose redraw then posts one LayerReset.
 */
package app.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.view.View
import android.widget.FrameLayout

open class HardwareLayout(context: Context) : FrameLayout(context) {

    /**
     * Set by LayerRefresher; dispatchDraw clears it after posting a LayerReset.
     */
    var layerPending = false
    var attached = false
    var hardwareLayersEnabled = true
    var drawLayersEnabled = true

    init {
        clipChildren = false
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    override fun dispatchDraw(canvas: Canvas) {
        val drawFilter = canvas.drawFilter
        // For the children only
        canvas.setDrawFilter(PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        super.dispatchDraw(canvas)
        // Restoring the saved filter keeps the added flags off anything drawn after the children.
        canvas.setDrawFilter(drawFilter)

        // Clearing the flag means one refresh request posts exactly one LayerReset.
        if (layerPending) {
            post(LayerReset(this))

            layerPending = false
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        attached = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        attached = false
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        if (hardwareLayersEnabled) {
            post(LayerRefresher(this))
        }
    }

}
