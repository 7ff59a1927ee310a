/*
 * Fills each row of the drawer menu list. The row view comes from ArrayAdapter, but its texts are
 * taken from the separate items array at the same position and split into a name and a sub-name.
 * Text colours depend on night mode or incognito. The icon stays a default drawable unless an
 * image stored under that name in faviconPrefs can be decoded.
 */
package app.browser

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.util.ThemeUtils
import app.util.Utils.decodeBase64Bitmap
import app.util.Utils.splitKeyValue
import com.lemon.lime.MainActivity
import com.lemon.lime.R

class MenuItemAdapter(private val activity: MainActivity, private val items: Array<String>, list: MutableList<*>, context: Context, resource: Int, textViewResourceId: Int, objects: MutableList<String>) : ArrayAdapter<String>(context, resource, textViewResourceId, objects) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View { //Get the current view and populate the views in it
        val vw = super.getView(position, convertView, parent)
        val tv_name: TextView = vw.findViewById(R.id.menu_name)
        val tv_sub_name: TextView = vw.findViewById(R.id.menu_sub_name)
        val iv_searchIcon: ImageView = vw.findViewById(R.id.menu_search)
        // items must have at least as many entries as the adapter has rows, or this index throws.
        val item = items[position]
        // The first part of the split is the display name and also the favicon key. The second
        // part is the sub-name shown under it.
        val res_name = splitKeyValue(item)[0]
        val sub_name = splitKeyValue(item)[1]
        tv_name.text = res_name
        tv_name.typeface = MainActivity.getTypeface(activity)
        tv_sub_name.text = sub_name
        tv_sub_name.typeface = MainActivity.getTypeface(activity)
        if (ThemeUtils.isNightMode(activity) || MainActivity.isIncognito(activity)) {
            tv_name.setTextColor(ContextCompat.getColor(activity, R.color.white))
            tv_sub_name.setTextColor(ContextCompat.getColor(activity,
                    R.color.just_a_color_2))
        } else {
            tv_name.setTextColor(ContextCompat.getColor(activity, R.color.menu_item))
            tv_sub_name.setTextColor(ContextCompat.getColor(activity, R.color.just_a_color))
        }
        // The default icon is set before the favicon lookup, so a recycled row never keeps the
        // previous row's favicon.
        iv_searchIcon.setImageResource(R.drawable.icon)
        try {
            // Empty names skip the lookup. Any exception from reading or decoding the stored image
            // is caught and only logged, so the row keeps the default icon.
            if (activity.faviconPrefs.all.toString().contains(res_name) && res_name != "") {
                val encodedImage = activity.faviconPrefs.getString(res_name, null)
                iv_searchIcon.setImageBitmap(decodeBase64Bitmap(encodedImage))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return vw
    }

}
