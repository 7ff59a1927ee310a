/*
 * When a drawer menu entry is tapped, its second split part becomes the new search URL. The last
 * query then runs again with the current incognito state, and the drawer closes.
 */
package app.browser

import android.view.View
import android.widget.AdapterView
import app.util.Utils.splitKeyValue
import com.lemon.lime.MainActivity
import com.lemon.lime.R
import com.mxn.soul.flowingDrawer.FlowingDrawer

class MenuItemClickListener(val activity: MainActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val item = parent.getItemAtPosition(position) as String
        MainActivity.setSearchUrl(activity, splitKeyValue(item)[1])
        MainActivity.runSearch(activity, MainActivity.getLastQuery(activity), MainActivity.isIncognito(activity))
        activity.findViewById<FlowingDrawer>(R.id.drawerLayout).closeMenu(true)
    }

}
