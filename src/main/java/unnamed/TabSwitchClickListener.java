/*
 * Click handler for tab rows of the main activity that picks a WebView from
 * MainActivity.getBrowser by index, then selects it for action 0 or closes it for action 1,
 * throwing a NullPointerException for other action codes.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;

import com.lemon.lime.MainActivity;

public final class TabSwitchClickListener implements View.OnClickListener {
    // Selects which click handler runs.
    public final int action;
    /**
     * Used at click time, so it must still lie inside the tab list then; after earlier tabs close,
     * the same index can name a different tab.
     */
    public final int index;
    public final Object host;

    public TabSwitchClickListener(int action, int index, Object host) {
        this.action = action;
        this.index = index;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                MainActivity mainActivity = (MainActivity) host;
                WebView selected = MainActivity.getBrowser(mainActivity).get(index);
                mainActivity.selectTab(selected);
            }
            return;
            case 1: {
                MainActivity mainActivity = (MainActivity) host;
                WebView tab = MainActivity.getBrowser(mainActivity).get(index);
                mainActivity.closeTab(tab);
            }
            return;
            default:
                throw null;
        }
    }
}
