/*
 * Handles keys in the floating window's URL field: Enter loads the typed text once the key is
 * released, and Back clears focus. It returns false so the key still reaches the field.
 */
package app.browser

import android.view.KeyEvent
import android.view.View
import com.lemon.lime.FloatingWindow

class KeyListener(private val mFloatingWindow: FloatingWindow) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // Any other key, pressed while text is selected, empties the field first.
        if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_BACK && mFloatingWindow.editUrl.selectionStart != mFloatingWindow.editUrl.selectionEnd) {
            mFloatingWindow.editUrl.text.clear()
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mFloatingWindow.editUrl.clearFocus()
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.action == KeyEvent.ACTION_UP) {
                FloatingWindow.startLoad(mFloatingWindow, mFloatingWindow.editUrl.text.toString())
            }
        }
        return false
    }
}
