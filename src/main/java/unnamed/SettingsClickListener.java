/*
 * Click handler for a settings screen where actions 0 and 1 both call
 * SettingsActivity.runShowSearchBar on the target activity, and any other code throws a
 * NullPointerException.
 */
package unnamed;

import android.view.View;

import com.lemon.lime.settings.SettingsActivity;

public final class SettingsClickListener implements View.OnClickListener {
    // Selects which click handler runs.
    public final int action;
    /**
     * Cast to SettingsActivity on each click; another type fails with ClassCastException.
     */
    public final Object target;

    public SettingsClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                SettingsActivity.runShowSearchBar((SettingsActivity) target);
                return;
            case 1:
                SettingsActivity.runShowSearchBar((SettingsActivity) target);
                return;
            default:
                throw null;
        }
    }
}
