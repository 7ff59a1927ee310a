/*
 * Forwards a view click to the backup and restore activity's back handling, as if back were
 * pressed.
 */
package app.settings.listeners

import android.view.View
import com.lemon.lime.settings.BackupRestoreActivity

class BackupBackClickListener(private val activity: BackupRestoreActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.onBackPressed()
    }
}
