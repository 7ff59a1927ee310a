/*
 * Handler for items in the main popup menu: action 0 goes forward in the current WebView, 1
 * reloads it and 2 asks the activity to go home. Each handled case dismisses the popup afterwards,
 * and when no WebView is current the page step is skipped but the popup still closes. Other action
 * codes throw a NullPointerException.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;

import com.lemon.lime.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class MainMenuClickListener implements View.OnClickListener {
    // Selects which click handler runs.
    public final int action;
    public final Object target;

    public MainMenuClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // The second lookup repeats the outer check, so throwNpe runs only if the current
                // WebView turns null between the two calls.
                if (((MainActivity) target).getCurrentWebView() != null) {
                    WebView v = ((MainActivity) target).getCurrentWebView();
                    if (v != null) {
                        v.goForward();
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
                // Dismissal runs after the page action whether or not a WebView existed, so the
                // menu closes even when no tab is open.
                MainActivity.getPopupMenu((MainActivity) target).dismiss();
            }
            return;
            case 1: {
                if (((MainActivity) target).getCurrentWebView() != null) {
                    WebView v = ((MainActivity) target).getCurrentWebView();
                    if (v != null) {
                        v.reload();
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
                MainActivity.getPopupMenu((MainActivity) target).dismiss();
            }
            return;
            case 2: {
                if (((MainActivity) target).getCurrentWebView() != null) {
                    // Only the presence of a current WebView is checked here; goHome receives the
                    // activity rather than the WebView.
                    MainActivity.goHome((MainActivity) target);
                }
                MainActivity.getPopupMenu((MainActivity) target).dismiss();
            }
            return;
            default:
                throw null;
        }
    }
}
