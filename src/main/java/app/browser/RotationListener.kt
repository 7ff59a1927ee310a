/*
 * Counter-rotates the WebView against device tilt. Each orientation reading is offset by the
 * display's current rotation, stored on the activity and applied as the view's rotation.
 */
package app.browser

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface
import android.webkit.WebView
import com.lemon.lime.MainActivity

class RotationListener(
        private val activity: MainActivity,
        private val webView: WebView,
        context: Context,
        rate: Int
) : OrientationEventListener(context, rate) {
    override fun onOrientationChanged(orientation: Int) {
        when (activity.windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_0 -> activity.rotationAngle = 0 - orientation
            // For example, with the display at 90 and a reading of 270 degrees, the angle is 0, so
            // no rotation is applied.
            Surface.ROTATION_90 -> activity.rotationAngle = 270 - orientation
            Surface.ROTATION_180 -> activity.rotationAngle = 180 - orientation
            Surface.ROTATION_270 -> activity.rotationAngle = 90 - orientation
        }
        webView.rotation = activity.rotationAngle.toFloat()
    }
}
