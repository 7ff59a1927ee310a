package app.settings.listeners

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import app.util.Utils.decodeBase64Bitmap
import app.util.Utils.splitKeyValue
import app.util.ThemeUtils.isDarkTheme
import com.lemon.lime.R
import com.lemon.lime.settings.HistoryActivity

/**
 * Binds history rows; each entry in activity.items is split by splitKeyValue into a title at index
 * 0 and a URL at index 1.
 */
class HistoryListAdapter @SuppressLint("ResourceAsColor") constructor(private val activity: HistoryActivity, context: Context, resource: Int, textViewResourceId: Int, objects: List<String>) : ArrayAdapter<String>(context, resource, textViewResourceId, objects) {

    @SuppressLint("SetTextI18n, ResourceAsColor")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val v = super.getView(position, convertView, parent)

        val title = v.findViewById<TextView>(R.id.menu_name)
        val url = v.findViewById<TextView>(R.id.menu_sub_name)
        val favicon = v.findViewById<ImageView>(R.id.menu_search)

        // Reads from activity.items rather than the adapter's own objects, so both lists must stay
        // the same length and order.
        val entry = activity.items[position]

        val name = splitKeyValue(entry)[0]
        // Stores the row's URL on the activity itself, so after a render pass activity.url holds
        // the URL of the last row drawn.
        activity.url = splitKeyValue(entry)[1]

        if (isDarkTheme(activity)) {
            title.setTextColor(Color.WHITE)
            url.setTextColor(activity.resources.getColor(R.color.just_a_color_2))
        } else {
            title.setTextColor(activity.resources.getColor(R.color.menu_item))
            url.setTextColor(activity.resources.getColor(R.color.just_a_color))
        }

        title.text = name

        title.typeface = activity.typeface

        url.text = activity.url

        url.typeface = activity.typeface

        // A recycled row first gets the layout's default icon back, so an entry without a stored
        // icon does not show the previous entry's. The title is looked up as a substring of the
        // whole icon map's text, and the empty title is excluded because it would match any map.
        favicon.setImageResource(R.drawable.icon)
        if (activity.storeIcons.all.toString().contains(name) && name != "") {
            try {
                // Any decode failure leaves the default icon.
                favicon.setImageBitmap(decodeBase64Bitmap(activity.storeIcons.getString(name, null)))
            } catch (ignored: Exception) {
            }

        }

        return v
    }
}
