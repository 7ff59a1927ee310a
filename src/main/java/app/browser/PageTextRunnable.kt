/*
 * When run, sets the reader activity's title view to the given text.
 */
package app.browser

import com.lemon.lime.ReaderActivity

class PageTextRunnable(private val mPage: ReaderActivity.Page, private val mText: String) : Runnable {

    override fun run() {
        ReaderActivity.getTitleView(mPage.mActivity).text = mText
    }
}
