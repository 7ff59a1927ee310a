/*
 * Click handler for in-page search that moves to the previous match (action 0) or the next match
 * (action 1) in the MainActivity's current WebView, throwing a NullPointerException when no
 * WebView is current or the action code is unknown.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;

import com.lemon.lime.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class FindNextClickListener implements View.OnClickListener {
    // Selects which click handler runs.
    public final int action;
    public final Object target;

    public FindNextClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                WebView v = ((MainActivity) target).getCurrentWebView();
                if (v != null) {
                    // findNext(false) steps backward and findNext(true) forward; both move only
                    // among matches from an earlier find on this WebView.
                    v.findNext(false);
                } else {
                    // throwNpe throws, so the throw null after it is never reached.
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
            return;
            case 1: {
                WebView v = ((MainActivity) target).getCurrentWebView();
                if (v != null) {
                    v.findNext(true);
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
