/*
 * Runs one of three file operations over five data files when a dialog button is clicked, chosen
 * by mode: 0 copies each live file to its backup path, 1 copies each backup back over the live
 * file, and 2 deletes the backups. A file is handled only when it exists on the source side and
 * its matching check box is checked. The paths and the copy helper all come from the activity, and
 * a short toast at the bottom of the screen reports the outcome.
 */
package app.settings.listeners

import android.content.DialogInterface
import android.view.Gravity
import android.widget.CheckBox
import android.widget.Toast
import app.util.Utils.showMessage
import com.lemon.lime.R
import com.lemon.lime.settings.BackupRestoreActivity
import java.io.IOException

/**
 * The five check boxes pair, in order, with prefs, history list, bookmarks list, browser tabs and
 * stored icons list. A mode other than 0, 1 or 2 does nothing.
 */
class BackupDialogClickListener(private val activity: BackupRestoreActivity, private val mode: Int, private val checkBox0: CheckBox, private val checkBox1: CheckBox, private val checkBox2: CheckBox, private val checkBox3: CheckBox, private val checkBox4: CheckBox) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {

        when (mode) {

            0 -> {

                // Creates the backup directory, with any missing parents, before the copies that
                // write into it.
                if (!activity.backupDir.exists()) {

                    activity.backupDir.mkdirs()

                }

                // One IOException stops the remaining copies and shows an error instead of the
                // success message, so a partial backup can stay behind.
                try {
                    // Both tests must pass. For example, if prefs exists but box 0 is unchecked,
                    // and history exists with box 1 checked, only the history list is copied.
                    if (activity.prefs.exists()) {
                        if (checkBox0.isChecked) {
                            activity.copyFile(activity.prefs, activity.prefsOut)
                        }
                    }
                    if (activity.historyList.exists()) {
                        if (checkBox1.isChecked) {
                            activity.copyFile(activity.historyList, activity.historyListOut)
                        }
                    }
                    if (activity.bookmarksList.exists()) {
                        if (checkBox2.isChecked) {
                            activity.copyFile(activity.bookmarksList, activity.bookmarksListOut)
                        }
                    }
                    if (activity.browserTabs.exists()) {
                        if (checkBox3.isChecked) {
                            activity.copyFile(activity.browserTabs, activity.browserTabsOut)
                        }
                    }
                    if (activity.storedIconsList.exists()) {
                        if (checkBox4.isChecked) {
                            activity.copyFile(activity.storedIconsList, activity.storedIconsListOut)
                        }
                    }

                    // This line is reached whenever no IOException was thrown. That includes the
                    // case where no box was checked or no source file existed, so the success
                    // toast can follow a backup that copied nothing.
                    showMessage(activity, null, activity.getText(R.string.saved_successfully).toString(), Toast.LENGTH_SHORT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                } catch (e: IOException) {
                    // The stack trace is printed and a generic error toast is shown in place of
                    // the success message.
                    e.printStackTrace()
                    showMessage(activity, null, activity.getText(R.string.error_occurred).toString(), Toast.LENGTH_SHORT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                }

            }

            // Restore mirrors the backup branch with source and target swapped, so a checked
            // backup overwrites the live file. This branch does not create the backup directory.
            1 -> {

                // As in backup, one IOException stops the remaining restores, so some files can
                // end up restored and others not.
                try {
                    if (activity.prefsOut.exists()) {
                        if (checkBox0.isChecked) {
                            activity.copyFile(activity.prefsOut, activity.prefs)
                        }
                    }
                    if (activity.historyListOut.exists()) {
                        if (checkBox1.isChecked) {
                            activity.copyFile(activity.historyListOut, activity.historyList)
                        }
                    }
                    if (activity.bookmarksListOut.exists()) {
                        if (checkBox2.isChecked) {
                            activity.copyFile(activity.bookmarksListOut, activity.bookmarksList)
                        }
                    }
                    if (activity.browserTabsOut.exists()) {
                        if (checkBox3.isChecked) {
                            activity.copyFile(activity.browserTabsOut, activity.browserTabs)
                        }
                    }
                    if (activity.storedIconsListOut.exists()) {
                        if (checkBox4.isChecked) {
                            activity.copyFile(activity.storedIconsListOut, activity.storedIconsList)
                        }
                    }

                    showMessage(activity, null, activity.getText(R.string.restored_successfully).toString(), Toast.LENGTH_SHORT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                } catch (e: IOException) {
                    e.printStackTrace()
                    showMessage(activity, null, activity.getText(R.string.error_occurred).toString(), Toast.LENGTH_SHORT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                }

            }

            // Delete touches only backup files that exist and are checked; the live files are left
            // alone.
            2 -> {

                try {
                    if (activity.prefsOut.exists()) {
                        if (checkBox0.isChecked) {
                            // The Boolean result of delete is ignored, so a file that could not be
                            // removed still leads to the toast below.
                            activity.prefsOut.delete()
                        }
                    }
                    if (activity.historyListOut.exists()) {
                        if (checkBox1.isChecked) {
                            activity.historyListOut.delete()
                        }
                    }
                    if (activity.bookmarksListOut.exists()) {
                        if (checkBox2.isChecked) {
                            activity.bookmarksListOut.delete()
                        }
                    }
                    if (activity.browserTabsOut.exists()) {
                        if (checkBox3.isChecked) {
                            activity.browserTabsOut.delete()
                        }
                    }
                    if (activity.storedIconsListOut.exists()) {
                        if (checkBox4.isChecked) {
                            activity.storedIconsListOut.delete()
                        }
                    }

                    showMessage(activity, null, activity.getText(R.string.all_backups_deleted).toString(), Toast.LENGTH_SHORT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
    }
}
