/*
 * Click handler that reloads the current WebView of the activity held by a BrowserWebViewClient,
 * with actions 0 and 1 doing the same reload and a missing WebView or unknown action code raising
 * a NullPointerException.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;

import app.browser.BrowserWebViewClient;
import kotlin.jvm.internal.Intrinsics;

public final class ReloadClickListener implements View.OnClickListener {
    // Selects which click handler runs.
    public final int action;
    /**
     * The activity field is read at click time, so the reload applies to whichever tab is current
     * then.
     */
    public final Object target;

    public ReloadClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                WebView v2 = ((BrowserWebViewClient) target).activity.getCurrentWebView();
                if (v2 != null) {
                    v2.reload();
                } else {
                    // throwNpe throws, so the throw null after it is never reached.
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
            return;
            case 1: {
                WebView v2 = ((BrowserWebViewClient) target).activity.getCurrentWebView();
                if (v2 != null) {
                    v2.reload();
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
