/*
 * Closes the find bar by removing and hiding its container and clearing the visible flag in
 * MainActivity, then runs findAll on the current page with a fixed string.
 */
package app.browser

import android.view.View
import android.widget.RelativeLayout
import com.lemon.lime.MainActivity

class FindBarCloseListener internal constructor(private val activity: MainActivity, private val layout: RelativeLayout, private val container: View) : View.OnClickListener {

    override fun onClick(view: View?) {
        layout.removeView(container)
        container.visibility = View.INVISIBLE
        MainActivity.setFindBarVisible(activity, false)
        activity.currentWebView!!.findAll("fdfyfyufyuhyufghvguyffsdvsdasdvcyugfyufduyhfy")
    }
}
