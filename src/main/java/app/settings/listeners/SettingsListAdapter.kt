/*
 * Lets ArrayAdapter build each settings row from objects, then applies the activity's typeface to
 * the row's name text when a typeface is set.
 */
package app.settings.listeners

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.lemon.lime.R
import com.lemon.lime.settings.SettingsActivity

class SettingsListAdapter(private val activity: SettingsActivity, items: Array<String>, context: Context, resource: Int, textViewResourceId: Int, objects: Array<String>) : ArrayAdapter<String>(context, resource, textViewResourceId, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v = super.getView(position, convertView, parent)
        // With a null typeface, the row keeps whatever font its new or recycled view already has.
        if (activity.typeface != null) {
            v.findViewById<TextView>(R.id.menu_name).typeface = activity.typeface
        }
        return v
    }
}
