/*
 * Applies the seek bar's size to the reader text and marks a size as chosen, so the dismiss
 * listener does not restore the old size.
 */
package app.browser

import android.content.DialogInterface
import android.util.TypedValue
import android.widget.SeekBar
import android.widget.TextView
import com.lemon.lime.ReaderActivity
import com.lemon.lime.R
import java.util.concurrent.atomic.AtomicBoolean

class TextSizeConfirmListener(private val mActivity: ReaderActivity, private val mSeek: SeekBar, private val mSizeChosen: AtomicBoolean) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Integer division happens before the float conversion: progress 40 gives 60 / 3 = 20 sp,
        // and progress 41 also gives 20 sp.
        val size = ((mSeek.progress + 20) / 3).toFloat()
        val t = mActivity.findViewById<TextView>(R.id.webText)
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        mSizeChosen.set(true)
    }
}
