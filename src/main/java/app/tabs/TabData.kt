/*
 * Mutable, nullable bitmap and click listener that TabAdapter binds per tab.
 */
package app.tabs

import android.graphics.Bitmap
import android.view.View

class TabData(var bitmap: Bitmap?, var clickListener: View.OnClickListener?)
