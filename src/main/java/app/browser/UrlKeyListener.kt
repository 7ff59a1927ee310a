package app.browser

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.RelativeLayout
import com.lemon.lime.MainActivity
import com.lemon.lime.R
import com.lemon.lime.draw.DrawingActivity

internal class UrlKeyListener(private val activity: MainActivity) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        val editTextSearch = v as AutoCompleteTextView
        if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_BACK) {
            if (editTextSearch.selectionStart != editTextSearch.selectionEnd) {
                editTextSearch.text.clear()
            }
        }
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                editTextSearch.clearFocus()
                activity.findViewById<RelativeLayout>(R.id.webRoot).requestFocus()
            }
            // Only ACTION_UP acts, so one Enter press loads the query once and not on both press
            // and release.
            KeyEvent.KEYCODE_ENTER -> if (event.action == KeyEvent.ACTION_UP) {
                val query = editTextSearch.text.toString()
                if (query.contains("lime://draw")) {
                    activity.findViewById<AutoCompleteTextView>(R.id.editUrl).clearFocus()
                    activity.startActivity(Intent(activity, DrawingActivity::class.java))
                } else {
                    MainActivity.loadQuery(activity, query)
                }
                MainActivity.refreshSuggestions(activity)
            }
        }
        return false
    }
}
