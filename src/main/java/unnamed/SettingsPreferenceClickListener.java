/*
 * Preference click handler that sends each action code to one SettingsActivity helper: backup and
 * restore, sharing, bug report, bookmarks, customisation, browser settings or gestures. The return
 * value tells the preference framework whether the click was consumed, true only for sharing and
 * bug report. Unknown codes throw a NullPointerException.
 */
package unnamed;

import android.preference.Preference;

import com.lemon.lime.settings.SettingsActivity;

public final class SettingsPreferenceClickListener implements Preference.OnPreferenceClickListener {
    // Selects which click handler runs.
    public final int action;
    public final Object target;

    public SettingsPreferenceClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (action) {
            case 0: {
                SettingsActivity.runOpenBackupRestore((SettingsActivity) target);
            }
            // Returning false leaves the preference free to run its default click handling, such
            // as starting an intent attached to it.
            return false;
            case 1: {
                SettingsActivity.runShareApp((SettingsActivity) target);
            }
            // Returning true marks the click as consumed, so no intent attached to this preference
            // is started.
            return true;
            case 2: {
                SettingsActivity.runSendBugReport((SettingsActivity) target);
            }
            return true;
            case 3: {
                SettingsActivity.runOpenBookmarks((SettingsActivity) target);
            }
            return false;
            case 4: {
                SettingsActivity.runOpenCustomize((SettingsActivity) target);
            }
            return false;
            case 5: {
                SettingsActivity.runOpenBrowserSettings((SettingsActivity) target);
            }
            return false;
            case 6: {
                SettingsActivity.runOpenGestures((SettingsActivity) target);
            }
            return false;
            default:
                throw null;
        }
    }
}
