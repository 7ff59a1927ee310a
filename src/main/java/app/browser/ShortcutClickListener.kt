/*
 * When the dialog's button is clicked, creates a home-screen shortcut to the URL typed in the
 * dialog. The app icon bitmap is scaled to a 48 dp square. On Android O and later a pinned
 * shortcut is requested through ShortcutManager. Older versions instead broadcast the launcher's
 * install-shortcut intent and show a shortcut-added message. In both cases a dialog is then
 * created from the builder and dismissed.
 */
package app.browser

import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.util.ThemeUtils
import app.util.Utils
import com.lemon.lime.MainActivity
import com.lemon.lime.R

class ShortcutClickListener(
    private val activity: MainActivity,
    private val titleInput: EditText?,
    private val urlInput: EditText,
    private val dialogBuilder: AlertDialog.Builder
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val resource = activity.resources
        val icon = MainActivity.getIconBitmap(activity)
        val dm = resource.displayMetrics
        // 48 dp in pixels, truncated: density 2.0 gives 96, and 2.75 gives 132.
        val size = (dm.density * 48).toInt()
        val bitmap = Bitmap.createScaledBitmap(icon, size, size, true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val shortcutManager = activity.applicationContext.getSystemService(ShortcutManager::class.java)!!
            // When the launcher cannot pin shortcuts, nothing is created and no message is shown.
            if (shortcutManager.isRequestPinShortcutSupported) {
                // The title (the URL when it is left empty) is both the shortcut id and its label,
                // so two shortcuts with the same title share one id.
                val title = titleInput!!.text.toString().ifEmpty { urlInput.text.toString() }
                val pinShortcutInfo =
                    ShortcutInfo.Builder(activity, title).setShortLabel(
                        title
                    )
                        .setIcon(Icon.createWithAdaptiveBitmap(bitmap))
                        .setIntent(Intent(Intent.ACTION_VIEW, Uri.parse(urlInput.text.toString())))
                        .build()
                // The system sends this broadcast through the sender passed below once the
                // shortcut has been pinned.
                val pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(pinShortcutInfo)
                val successCallback = PendingIntent.getBroadcast(
                    activity.applicationContext, 0,
                    pinnedShortcutCallbackIntent, 0
                )
                shortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.intentSender)
            }
        } else {
            // The shortcut launches this activity with the URL as its data and text/plain as its
            // type.
            val shortcutIntent = Intent(activity, MainActivity::class.java)
            shortcutIntent.setDataAndType(Uri.parse(urlInput.text.toString()), "text/plain")
            val addIntent = Intent("com.lemon.lime")
            addIntent.putExtra(
                Intent.EXTRA_SHORTCUT_INTENT,
                shortcutIntent
            )
            // Here the label is the title exactly as typed, even when empty, unlike the URL
            // fallback on the newer path.
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, titleInput!!.text.toString())
            val iconResource = Intent.ShortcutIconResource.fromContext(
                activity.applicationContext,
                R.drawable.icon
            )
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource)
            // This action replaces the one given to the constructor above.
            addIntent.action = "com.android.launcher.action.INSTALL_SHORTCUT"
            addIntent.putExtra("duplicate", false)
            // The intent carries both the icon resource and the scaled bitmap.
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap)
            activity.applicationContext.sendBroadcast(addIntent)
            val toastGravity: Int = if (ThemeUtils.isToastOnTop(activity)) {
                Gravity.TOP or Gravity.CENTER_HORIZONTAL
            } else {
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
            val text = activity.getString(R.string.shortcut_added)
            Utils.showMessage(activity, null, text, Toast.LENGTH_SHORT, toastGravity)
        }
        dialogBuilder.create().dismiss()
    }
}
