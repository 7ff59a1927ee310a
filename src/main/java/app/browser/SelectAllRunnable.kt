/*
 * Selects all text in the URL bar. UrlFocusListener posts this once the bar gains focus.
 */
package app.browser

import android.widget.AutoCompleteTextView
import com.lemon.lime.R

class SelectAllRunnable(private val owner: UrlFocusListener) : Runnable {
    override fun run() {
        owner.activity.findViewById<AutoCompleteTextView>(R.id.editUrl).selectAll()
    }
}
