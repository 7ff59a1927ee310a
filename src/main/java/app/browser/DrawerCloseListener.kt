package app.browser

import android.view.View
import com.lemon.lime.MainActivity
import com.lemon.lime.R
import com.mxn.soul.flowingDrawer.FlowingDrawer

/**
 * Shared click handler that closes the flowing drawer; the closeMenu(true) call is used the same way after
 * a menu item is chosen.
 */
internal class DrawerCloseListener(val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // The drawer is looked up on each click, so no view is held between clicks.
        activity.findViewById<FlowingDrawer>(R.id.drawerLayout).closeMenu(true)
    }
}
