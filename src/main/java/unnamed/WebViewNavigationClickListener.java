/*
 * Drives reload, back and forward on a page view for the floating window, choosing the step by the
 * action code given at construction. Back and forward run only when the page view reports history
 * in that direction, and every branch then hides the window's shadow view.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;

import com.lemon.lime.FloatingWindow;

public final class WebViewNavigationClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    public final Object webView;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ((WebView) this.webView).reload();
                FloatingWindow.getShadow((FloatingWindow) this.target).setVisibility(View.GONE);
                return;
            case 1:
                if (((WebView) this.webView).canGoBack()) {
                    ((WebView) this.webView).goBack();
                }
                FloatingWindow.getShadow((FloatingWindow) this.target).setVisibility(View.GONE);
                return;
            case 2:
                if (((WebView) this.webView).canGoForward()) {
                    ((WebView) this.webView).goForward();
                }
                FloatingWindow.getShadow((FloatingWindow) this.target).setVisibility(View.GONE);
                return;
            default:
                // Codes other than 0, 1 and 2 throw a NullPointerException.
                throw null;
        }
    }

    public WebViewNavigationClickListener(int action, Object target, Object webView) {
        this.action = action;
        this.target = target;
        this.webView = webView;
    }
}
