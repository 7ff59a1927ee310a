package app.browser

import android.view.View
import com.lemon.lime.MainActivity

/**
 * A listener to switch a tab on click.
 */
class TabClickListener(private val activity: MainActivity, private val index: Int) : View.OnClickListener {
    /**
     * The index is fixed when the listener is created, so it must be rebuilt whenever the tab list
     * changes.
     */
    override fun onClick(view: View?) {
        activity.selectTab(MainActivity.getBrowser(activity)[index])
        MainActivity.updateUi(activity)
    }
}
