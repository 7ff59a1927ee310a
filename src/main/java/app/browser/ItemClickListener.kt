/*
 * Starts loading the clicked item's string form in the floating window, first giving the list a
 * translate_from_top layout animation with children staggered by 0.3 of the animation's length.
 */
package app.browser

import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.AdapterView
import com.lemon.lime.FloatingWindow
import com.lemon.lime.R

class ItemClickListener(private val mWindow: FloatingWindow) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
        val listView = parent!!
        val controller = LayoutAnimationController(AnimationUtils.loadAnimation(mWindow, R.anim.translate_from_top), 0.3f)
        listView.layoutAnimation = controller
        FloatingWindow.startLoad(mWindow, (listView.getItemAtPosition(position).toString()))
    }
}
