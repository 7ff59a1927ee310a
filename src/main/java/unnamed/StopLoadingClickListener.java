/*
 * Click handler that stops page loading in the current WebView of the browser held by a
 * BrowserController, with actions 0 and 1 behaving the same and a missing WebView or unknown
 * action code raising a NullPointerException.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;

import app.core.browser.BrowserController;
import kotlin.jvm.internal.Intrinsics;

public final class StopLoadingClickListener implements View.OnClickListener {
    // Selects which click handler runs.
    public final int action;
    /**
     * Must be a BrowserController; its browser field is read on each click, so the stop applies to
     * whichever tab is current at that moment.
     */
    public final Object target;

    public StopLoadingClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                WebView v = ((BrowserController) target).browser.getCurrentWebView();
                if (v != null) {
                    v.stopLoading();
                } else {
                    // throwNpe throws, so the following throw null is never reached.
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
            return;
            case 1: {
                WebView v = ((BrowserController) target).browser.getCurrentWebView();
                if (v != null) {
                    v.stopLoading();
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
            return;
            default:
                throw null;
        }
    }
}
