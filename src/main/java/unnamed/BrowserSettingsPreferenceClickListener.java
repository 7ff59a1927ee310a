/*
 * Preference click handler whose fixed action code picks what happens in a browser settings
 * activity. Code 0 deletes hosts.txt from the lime/adBlock folder under external storage and then
 * asks Utils to set up the ad-block lists again. Codes 1 to 5 open the activity's confirmation
 * dialog numbered 0 to 4. Each handled case returns false, and any other code throws a
 * NullPointerException.
 */
package unnamed;

import android.os.Environment;
import android.preference.Preference;

import app.util.Utils;

import com.lemon.lime.settings.BrowserSettingsActivity;

import java.io.File;

public final class BrowserSettingsPreferenceClickListener implements Preference.OnPreferenceClickListener {
    // Selects which click handler runs.
    public final int action;
    /**
     * Every case casts this to BrowserSettingsActivity, so any other type fails with
     * ClassCastException on click.
     */
    public final Object target;

    public BrowserSettingsPreferenceClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (action) {
            case 0: {
                File root = Environment.getExternalStorageDirectory();
                String path = root.getAbsolutePath() + "/lime/adBlock";
                File adSubFolder = new File(path);
                // The folder is created when absent, with any missing parents, so it exists
                // afterwards even if no hosts file was ever saved; deleting a file that is not
                // there simply returns false.
                if (!adSubFolder.exists()) {
                    adSubFolder.mkdirs();
                }
                new File(adSubFolder, "hosts.txt").delete();
                Utils.initAdBlockLists((BrowserSettingsActivity) target);
            }
            return false;
            case 1: {
                // The dialog number is one less than the action code, e.g. action 3 opens dialog
                // 2.
                BrowserSettingsActivity.showConfirmDialogFor((BrowserSettingsActivity) target, 0);
            }
            return false;
            case 2: {
                BrowserSettingsActivity.showConfirmDialogFor((BrowserSettingsActivity) target, 1);
            }
            return false;
            case 3: {
                BrowserSettingsActivity.showConfirmDialogFor((BrowserSettingsActivity) target, 2);
            }
            return false;
            case 4: {
                BrowserSettingsActivity.showConfirmDialogFor((BrowserSettingsActivity) target, 3);
            }
            return false;
            case 5: {
                BrowserSettingsActivity.showConfirmDialogFor((BrowserSettingsActivity) target, 4);
            }
            return false;
            default:
                throw null;
        }
    }
}
