/*
 * Shows each TabData as a plain ImageView in a RecyclerView, binding bitmap and click listener by
 * position.
 */
package app.tabs

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

class TabAdapter(ctx: Context, val tabs: ArrayList<TabData>): RecyclerView.Adapter<TabAdapter.TabHolder>() {

    val context = ctx

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabHolder {
        return TabHolder(ImageView(context))
    }

    override fun onBindViewHolder(holder: TabHolder, position: Int) {
        val tab = tabs[position]
        // Both fields are set on every bind, so a recycled holder never keeps a previous tab's
        // image or listener.
        holder.tabImage.setImageBitmap(tab.bitmap)
        holder.tabImage.setOnClickListener(tab.clickListener)
    }

    override fun getItemCount(): Int = tabs.size

    class TabHolder(tab: ImageView) : RecyclerView.ViewHolder(tab) {
        /**
         * tabIcon and tabImage refer to the same ImageView.
         */
        val tabIcon = tab
        val tabImage = tabIcon
    }

}
