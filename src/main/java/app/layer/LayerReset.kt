package app.layer

/**
 * Posted after the draw that follows a size change, so the hardware layer is rebuilt at the new
 * size; building needs the layout attached.
 */
class LayerReset(private val layout: HardwareLayout) : Runnable {

    override fun run() {
        // Skipped if the layout was detached or layers were turned off before this ran.
        if (layout.attached && layout.drawLayersEnabled) {
            layout.buildLayer()
        }
    }
}
