/*
 * Previews the reader text size while the seek bar moves, using the same progress-to-sp formula as
 * the confirm action.
 */
package app.browser

import android.util.TypedValue
import android.widget.SeekBar
import android.widget.TextView
import com.lemon.lime.ReaderActivity
import com.lemon.lime.R

class TextSizeSeekBarListener(private val mActivity: ReaderActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Integer division before conversion: progress 0 gives 6 sp, and progress 100 gives 40 sp.
        val size = ((progress + 20) / 3).toFloat()
        val t = mActivity.findViewById<TextView>(R.id.webText)
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // Not needed
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Not needed
    }
}
