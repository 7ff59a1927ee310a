/*
 * Lets the tab switcher's RecyclerView close tabs with an upward swipe. Dragging to reorder is
 * turned off. During a swipe the card follows the finger vertically and fades out, and other
 * states use the default drawing. After a swipe up, the matching WebView is closed, the adapter is
 * told about the removal, the last remaining tab is selected and the tab list is updated.
 */
package app.browser

import android.graphics.Canvas
import android.webkit.WebView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.lemon.lime.MainActivity
import com.lemon.lime.R
import java.util.ArrayList

/**
 * A callback for handling swipe gestures on tabs.
 */
class TabSwipeCallback(private val activity: MainActivity, private val tabs: ArrayList<WebView>, dragDirs: Int, swipeDirs: Int) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {
    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The card is fully faded at half its height. For example, dY = -100 on a 400px card
            // gives 1 - 100/400*2 = 0.5.
            val alpha = 1.0f - Math.abs(dY) / viewHolder.itemView.height * 2
            viewHolder.itemView.alpha = alpha
            viewHolder.itemView.translationY = dY
        } else {
            ItemTouchHelper.Callback.getDefaultUIUtil()
                    .onDraw(c, recyclerView, viewHolder.itemView, dX, dY,
                            actionState, isCurrentlyActive)
        }
    }


    /**
     * Returning false rejects every drag move.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        // Only an upward swipe closes a tab.
        if (direction == ItemTouchHelper.UP) {
            try {
                // Adapter positions run in reverse order of the browser list. With 5 tabs,
                // position 0 maps to index 5 - (0 + 1) = 4, the last entry.
                activity.closeTab(MainActivity.getBrowser(activity)[MainActivity.getBrowser(activity).size - (viewHolder.adapterPosition + 1)])
                activity.findViewById<RecyclerView>(R.id.tabs).adapter!!.notifyItemRemoved(viewHolder.adapterPosition)
                activity.findViewById<RecyclerView>(R.id.tabs).adapter!!.notifyItemRangeChanged(viewHolder.adapterPosition, tabs.size)
                if (MainActivity.getBrowser(activity).size > 0) {
                    activity.selectTab(MainActivity.getBrowser(activity)[MainActivity.getBrowser(activity).size - 1])
                }
                activity.updateTabs()
                MainActivity.setTabsChanged(activity, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
