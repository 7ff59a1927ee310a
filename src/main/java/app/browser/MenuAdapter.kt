package app.browser

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.lemon.lime.MainActivity
import com.lemon.lime.R

/**
 * Array adapter for the menu list that restyles each row after the base class has built it. The
 * TextView with id menu_name gets the activity's typeface and one text colour given at
 * construction.
 */
class MenuAdapter internal constructor(
        private val activity: MainActivity,
        private val textColor: Int,
        items: Array<String>,
        context: Context,
        resource: Int,
        textViewResourceId: Int,
        objects: Array<String>
) : ArrayAdapter<String>(context, resource, textViewResourceId, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val text1 = view.findViewById<TextView>(R.id.menu_name)
        // The typeface is set only when MainActivity returns one; otherwise the row keeps the font
        // it already has.
        if (MainActivity.getTypeface(activity) !== null) {
            text1.typeface = MainActivity.getTypeface(activity)
        }
        text1.setTextColor(textColor)
        return view
    }
}
