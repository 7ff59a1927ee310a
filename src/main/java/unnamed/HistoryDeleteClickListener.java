/*
 * Dialog button handler for clearing saved entries from a history screen. Action 0 clears the
 * history preferences, then, outside bookmarks mode, the browser tabs, colours, "link" and
 * "history" entries with the history count set to 0, or in bookmarks mode the "bookmarks" entry
 * with its count set to 0. It shows a short message for the mode and then empties the list
 * adapter. Action 1 creates a dialog from the given AlertDialog.Builder and dismisses it, and
 * other codes throw NullPointerException.
 */
package unnamed;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.util.ThemeUtils;
import app.util.Utils;

import com.lemon.lime.R;
import com.lemon.lime.settings.HistoryActivity;

public final class HistoryDeleteClickListener implements DialogInterface.OnClickListener {
    // Selects which click handler runs.
    public final int action;
    public final Object target;

    public HistoryDeleteClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0: {
                HistoryActivity activity = (HistoryActivity) target;
                // History preferences are cleared in both modes; only the branch below depends on
                // the bookmarks flag.
                HistoryActivity.getHistoryPrefs(activity).edit().clear().apply();
                if (!HistoryActivity.isBookmarks(activity)) {
                    HistoryActivity.getBrowserTabsPrefs(activity).edit().clear().apply();
                    HistoryActivity.getColorsPrefs(activity).edit().clear().apply();
                    Utils.clearPreference(activity, "link");
                    // The stored count is reset to 0 together with removing the "history" entry,
                    // so the count and the saved list are cleared at the same click.
                    ThemeUtils.setIntPref(activity, "history_count", 0);
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("history").apply();
                    String message = activity.getResources().getString(R.string.all_history_deleted);
                    // Bottom plus centre-horizontal gravity places the message at the bottom
                    // centre of the screen.
                    Utils.showMessage(activity, null, message, Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                } else {
                    ThemeUtils.setIntPref(activity, "bookmarks_count", 0);
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("bookmarks").apply();
                    String message = activity.getResources().getString(R.string.all_bookmarks_deleted);
                    Utils.showMessage(activity, null, message, Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                }
                // The adapter is emptied after the stores, so the list on screen is cleared
                // together with the saved data.
                HistoryActivity.getHistoryAdapter(activity).clear();
                HistoryActivity.getHistoryAdapter(activity).setNotifyOnChange(true);
            }
            return;
            case 1: {
                ((AlertDialog.Builder) target).create().dismiss();
            }
            return;
            default:
                throw null;
        }
    }
}
