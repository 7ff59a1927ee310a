/*
 * Switches the toolbar between an editing layout and a browsing layout as the URL bar gains or
 * loses focus. On focus it hides the tab-count, menu and navigation buttons and shows the delete
 * button. It slides the favicon and URL bar aside, fills the bar with the page URL, stretches the
 * toolbar container and stores its old layout params in MainActivity. On blur it puts those params
 * back, reverses the animations, hides the keyboard, shows the page title and brings the buttons
 * back. The blur path reads params that only the focus path stores.
 */
package app.browser

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.ThemeUtils
import app.util.Utils.isTablet
import app.util.Utils.setViewMargins
import com.lemon.lime.MainActivity
import com.lemon.lime.R

class UrlFocusListener(val activity: MainActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            if (ThemeUtils.isToolbarBottom(activity)) {
                // With a bottom toolbar, it moves by its own height minus the swipe layout's
                // height. For example, toolbar 150 and page 1800 give translationY -1650, which
                // lifts the bar up.
                activity.findViewById<LinearLayout>(R.id.toolbarLayout).animate().translationY((activity.findViewById<LinearLayout>(R.id.toolbarLayout).height - activity.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).height).toFloat())
            }
            MainActivity.refreshSuggestions(activity)
            activity.findViewById<RelativeLayout>(R.id.tabCountLayout).visibility = View.GONE
            activity.findViewById<RelativeLayout>(R.id.menuBtnLayout).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.back_forward_reload).visibility = View.GONE
            // A later translationX in this branch replaces this target on the same animator.
            activity.findViewById<AutoCompleteTextView>(R.id.editUrl).animate().translationX(-30f)
            if (activity.currentWebView != null) activity.findViewById<AutoCompleteTextView>(R.id.editUrl).setText(activity.currentWebView!!.url)
            activity.findViewById<ImageView>(R.id.deleter).visibility = View.VISIBLE
            // The favicon moves up by its height plus 30px, and the URL bar moves left by the
            // favicon width plus 30px, taking over the favicon's space.
            activity.findViewById<ImageView>(R.id.favicon).animate().translationY(-activity.findViewById<ImageView>(R.id.favicon).height - 30.toFloat())
            activity.findViewById<AutoCompleteTextView>(R.id.editUrl).animate().translationX(-activity.findViewById<ImageView>(R.id.favicon).width - 30.toFloat())
            val layoutNew = activity.findViewById<RelativeLayout>(R.id.toolbarContainer)
            val paramArr = layoutNew.layoutParams
            // The params are saved before they are replaced, so the blur branch can restore the
            // original layout.
            MainActivity.setSavedToolbarParams(activity, paramArr)
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            layoutNew.layoutParams = params
            setViewMargins(layoutNew, 10, 10, 10, 10)
            // This is posted instead of run at once, so select-all happens after the current focus
            // handling and setText have finished.
            Handler().post(SelectAllRunnable(this))
        } else {
            if (ThemeUtils.isToolbarBottom(activity)) {
                activity.findViewById<LinearLayout>(R.id.toolbarLayout).animate().translationY(0f)
            }
            activity.findViewById<ImageView>(R.id.deleter).visibility = View.GONE
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity.findViewById<AutoCompleteTextView>(R.id.editUrl).windowToken, 0)
            activity.findViewById<RelativeLayout>(R.id.toolbarContainer).layoutParams = MainActivity.getSavedToolbarParams(activity)
            activity.findViewById<AutoCompleteTextView>(R.id.editUrl).animate().translationX(0f)
            if (activity.currentWebView != null) activity.findViewById<AutoCompleteTextView>(R.id.editUrl).setText(activity.currentWebView!!.title)
            activity.findViewById<ImageView>(R.id.favicon).animate().translationY(0f)
            // The tab count shows again only if the setting does not hide it and the device is
            // neither a tablet nor in tablet mode.
            if (!ThemeUtils.isTabCountHidden(activity)) {
                if (!isTablet(activity) && !ThemeUtils.isTabletMode(activity)) {
                    activity.findViewById<RelativeLayout>(R.id.tabCountLayout).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.tab_count).visibility = View.VISIBLE
                }
            }
            activity.findViewById<RelativeLayout>(R.id.menuBtnLayout).visibility = View.VISIBLE
            MainActivity.onUrlBarFocusLost(activity)
        }
    }
}
