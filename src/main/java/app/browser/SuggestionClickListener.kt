package app.browser

import android.view.View
import android.widget.AdapterView
import com.lemon.lime.MainActivity

/**
 * Loads the URL bar's suggestion that was clicked, using the entry's string form.
 */
class SuggestionClickListener(private val activity: MainActivity) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>, clickedView: View, position: Int, id: Long) {
        // The item's toString result is what gets loaded, so adapter items must render as the
        // query text.
        val currentItem = parent.getItemAtPosition(position).toString()
        MainActivity.loadQuery(activity, currentItem)
    }
}
