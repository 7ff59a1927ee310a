/*
 * Runs a find on the current page when Enter is pressed in the find box, then sets the web view's
 * find state through a setFindIsUp(boolean) call looked up at run time.
 */
package app.browser

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import app.view.BrowserWebView
import com.lemon.lime.MainActivity

class FindBoxKeyListener internal constructor(private val activity: MainActivity, private val findBox: EditText) : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        // Only the key press runs the search, not the release.
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            activity.currentWebView!!.findAll(findBox.text.toString())
            try {
                // The method is found by name through reflection. If it is missing or the call
                // throws, the exception is only printed and the search that already ran still
                // stands.
                val setFindIsUp =
                        BrowserWebView::class.java.getMethod(
                                "setFindIsUp",
                                Boolean::class.javaPrimitiveType!!
                        )

                setFindIsUp.invoke(activity.currentWebView, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return false
    }
}
