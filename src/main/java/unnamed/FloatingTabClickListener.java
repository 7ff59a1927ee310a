/*
 * Click handler for tab rows in a floating window that picks a WebView from the window's list by
 * index, then selects it for action 0 or closes it for action 1, throwing a NullPointerException
 * for any other action code.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;

import com.lemon.lime.FloatingWindow;

public final class FloatingTabClickListener implements View.OnClickListener {
    // Selects which click handler runs.
    public final int action;
    /**
     * Used at click time, not when the listener is built, so it must still lie inside the window's
     * list then; after earlier tabs close, the same index can name a different tab.
     */
    public final int index;
    public final Object host;

    public FloatingTabClickListener(int action, int index, Object host) {
        this.action = action;
        this.index = index;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                FloatingWindow window = (FloatingWindow) host;
                WebView selected = FloatingWindow.getWebViews(window).get(index);
                FloatingWindow.selectTabFor(window, selected);
            }
            return;
            case 1: {
                FloatingWindow window = (FloatingWindow) host;
                WebView tab = FloatingWindow.getWebViews(window).get(index);
                window.closeTab(tab);
            }
            return;
            default:
                throw null;
        }
    }
}
