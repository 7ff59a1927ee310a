/*
 * Forwards a preference click to the backup-restore screen: the action code fixed at construction,
 * 0, 1 or 2, is passed unchanged to BackupRestoreActivity.performAction with the target cast to
 * that activity, and the click is reported as handled.
 */
package unnamed;

import android.preference.Preference;

import com.lemon.lime.settings.BackupRestoreActivity;

public final class BackupRestorePreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final int action;
    public final Object target;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (this.action) {
            case 0:
                BackupRestoreActivity.performAction((BackupRestoreActivity) this.target, 0);
                return true;
            case 1:
                BackupRestoreActivity.performAction((BackupRestoreActivity) this.target, 1);
                return true;
            case 2:
                BackupRestoreActivity.performAction((BackupRestoreActivity) this.target, 2);
                return true;
            default:
                // Any other code throws a NullPointerException.
                throw null;
        }
    }

    public BackupRestorePreferenceClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }
}
