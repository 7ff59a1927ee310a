/*
 * Resets the reader text to 20 sp and marks a size as chosen, so the dismiss listener does not
 * restore the earlier size.
 */
package app.browser

import android.content.DialogInterface
import android.util.TypedValue
import android.widget.TextView
import com.lemon.lime.ReaderActivity
import com.lemon.lime.R
import java.util.concurrent.atomic.AtomicBoolean

class TextSizeResetListener(private val mActivity: ReaderActivity, private val mSizeChosen: AtomicBoolean) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val t = mActivity.findViewById<TextView>(R.id.webText)
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        mSizeChosen.set(true)
    }
}
