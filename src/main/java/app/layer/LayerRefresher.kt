/*
 * Flags the layout's layer as pending and invalidates it, triggering dispatchDraw.
 */
package app.layer

class LayerRefresher(private val layout: HardwareLayout) : Runnable {

    override fun run() {
        layout.layerPending = true
        layout.invalidate()
    }
}
