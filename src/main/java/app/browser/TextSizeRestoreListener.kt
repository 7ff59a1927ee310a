package app.browser

import android.content.DialogInterface
import android.util.TypedValue
import android.widget.TextView
import com.lemon.lime.ReaderActivity
import com.lemon.lime.R
import java.util.concurrent.atomic.AtomicBoolean

/**
 * On dismiss, puts back the old size unless Confirm or Reset set the flag.
 */
class TextSizeRestoreListener(private val mActivity: ReaderActivity, private val mSizeChosen: AtomicBoolean, private val mOldSize: Float) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        // If the user cancels changing the text size, restore the previous size
        if (!mSizeChosen.get()) {
            val t = mActivity.findViewById<TextView>(R.id.webText)
            // The stored old size is in pixels.
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, mOldSize)
        }
    }
}
