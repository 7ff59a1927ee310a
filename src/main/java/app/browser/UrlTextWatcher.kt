/*
 * Shows a microphone icon on the URL bar's side button when the text is empty and a close icon
 * otherwise. The choice is checked again after every text change, and the before and after
 * callbacks do nothing.
 */
package app.browser

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import com.lemon.lime.MainActivity
import com.lemon.lime.R

/**
 * Controls which button to show based on the presence of text in the search bar.
 */
internal class UrlTextWatcher(private val activity: MainActivity) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        // The whole current text is checked, not just the changed range, so clearing it in any way
        // brings back the microphone.
        if (charSequence.toString().isEmpty()) {
            activity.findViewById<ImageView>(R.id.deleter).setImageResource(R.drawable.ic_mic)
        } else {
            activity.findViewById<ImageView>(R.id.deleter).setImageResource(R.drawable.ic_close)
        }
    }

    override fun afterTextChanged(editable: Editable) {}
}
