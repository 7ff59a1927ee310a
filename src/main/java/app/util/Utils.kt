package app.util

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.preference.PreferenceManager
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.AbsListView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import app.billing.BillingHelper
import app.billing.BillingResult
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.nio.charset.Charset

/**
 * The app's general helpers; every member is static for the Java callers.
 */
object Utils {

    // The ad-block lists live beside the whitelist that WhitelistActivity saves.
    private const val AD_BLOCK_DIR = "/lime/adBlock/"

    // Fetched from the project's assets host, as the settings screen fetches its font.
    private const val HOSTS_URL = "https://assets.example/lime/hosts.txt"

    /**
     * Replaced whole by the loader thread and read by shouldBlockHost on other threads. It is
     * empty until the first load ends, so nothing is blocked before then.
     */
    @Volatile
    private var blockedHosts: Set<String> = emptySet()

    // Set by ParseURL from the page's theme-color meta, cleared when a page starts.
    @Volatile
    private var pageThemeColor: String? = null

    /**
     * The font file under lime/font and the downloads both live on external storage.
     */
    @JvmStatic
    val requiredPermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * The key that would verify purchases: none is made, so nothing can pass the premium check.
     */
    @JvmStatic
    val publicKey: String? = null

    /**
     * Logs how a purchase flow ended; the flow never succeeds, as no store is bound.
     */
    @JvmStatic
    val purchaseListener: BillingHelper.OnIabPurchaseFinishedListener = object : BillingHelper.OnIabPurchaseFinishedListener {
        override fun onIabPurchaseFinished(result: BillingResult) {
            if (!result.isSuccess)
                Log.e("com.lemon.lime", "Purchase failed: $result")
            else
                Log.d("com.lemon.lime", "Purchase ok")
        }
    }

    /**
     * Premium is never held: billing reports unavailable and no key verifies a purchase.
     */
    @JvmStatic
    fun hasPremium(context: Context, helper: BillingHelper?): Boolean = false

    @JvmStatic
    fun bitmapToBase64(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        // PNG is lossless, so the quality of 100 has no effect. Base64.DEFAULT breaks the text
        // into lines, which decode accepts.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)
    }

    @JvmStatic
    fun decodeBase64Bitmap(encoded: String?): Bitmap? {
        val bytes = Base64.decode(encoded, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * Draws the text in white, centred on the drawable (the letter icon of a page without favicon).
     */
    @JvmStatic
    fun drawTextOnDrawable(context: Context, drawableRes: Int, text: String): Bitmap {
        val drawable = ContextCompat.getDrawable(context, drawableRes)!!
        // A drawable without an intrinsic size reports -1 and falls back to a 48 dp square (132 px
        // at density 2.75).
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else dpToPx(context, 48)
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else width
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = height / 2f
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }
        // Ascent is negative, so subtracting half of (descent + ascent) lowers the baseline until
        // the glyphs sit centred on height / 2.
        canvas.drawText(text, width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint)
        return bitmap
    }

    @JvmStatic
    fun loadVectorDrawable(context: Context, drawableRes: Int, color: Int): Drawable =
            ContextCompat.getDrawable(context, drawableRes)!!.mutate().apply { setTint(color) }

    /**
     * Luminance runs from 0 (black) to 1 (white). Callers put white text on colours below 0.5 and
     * black text on the rest.
     */
    @JvmStatic
    fun isDarkColor(color: Int): Boolean = ColorUtils.calculateLuminance(color) < 0.5

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = Math.round(dp * context.resources.displayMetrics.density)

    /**
     * Margins are given in dp.
     */
    @JvmStatic
    fun setViewMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        val context = view.context
        (view.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                dpToPx(context, left), dpToPx(context, top), dpToPx(context, right), dpToPx(context, bottom))
        view.requestLayout()
    }

    /**
     * Hides the view with a circle closing on (x, y), or on the left edge at y when leftSide.
     */
    @JvmStatic
    fun hideViewCircularAt(leftSide: Boolean, view: View, x: Int, y: Int) {
        // The diagonal reaches every corner from any centre inside the view; for 300 × 400 px it
        // is 500.
        val radius = Math.hypot(view.width.toDouble(), view.height.toDouble()).toFloat()
        val animator = ViewAnimationUtils.createCircularReveal(view, if (leftSide) 0 else x, y, radius, 0f)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // INVISIBLE rather than GONE, so the view keeps its place in the layout.
                view.visibility = View.INVISIBLE
            }
        })
        animator.start()
    }

    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    fun isListAtTop(list: AbsListView): Boolean =
            list.childCount == 0 || list.firstVisiblePosition == 0 && list.getChildAt(0).top >= list.paddingTop

    @JvmStatic
    fun isInRange(value: Int, from: Int, to: Int): Boolean = value in from..to

    @JvmStatic
    fun containsAny(text: String, vararg parts: String): Boolean = parts.any { text.contains(it) }

    /**
     * Splits a stored "title#keyandvalue#url" entry into the title and the url.
     */
    @JvmStatic
    fun splitKeyValue(entry: String): Array<String> = entry.split("#keyandvalue#").toTypedArray()

    @JvmStatic
    fun InputStream.readStream(charset: String): String = reader(Charset.forName(charset)).readText()

    /**
     * Callers may pass the application context (from a worker thread), hence the new task.
     */
    @JvmStatic
    fun shareLink(context: Context, title: String?, url: String?) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, url)
        context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    @JvmStatic
    fun copyToClipboard(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }

    /**
     * A toast at the given gravity. Every caller passes a null title, so none is shown.
     */
    @JvmStatic
    fun showMessage(context: Context, title: String?, text: String, duration: Int, gravity: Int) {
        val toast = Toast.makeText(context, text, duration)
        toast.setGravity(gravity, toast.xOffset, toast.yOffset)
        toast.show()
    }

    /**
     * Saves the url into the folder dir of external storage, off the main thread.
     */
    @JvmStatic
    fun downloadInBackground(context: Context, url: String?, dir: String) {
        Thread {
            try {
                // Any failure, including a null url, ends in a printed stack trace, and the caller
                // learns nothing of the outcome.
                download(url!!, dir)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    private fun download(url: String, dir: String): File {
        val folder = File(Environment.getExternalStorageDirectory().absolutePath + dir)
        folder.mkdirs()
        // The file is named after the last path segment, or "download" when the url has none. A
        // file of the same name is overwritten.
        val file = File(folder, Uri.parse(url).lastPathSegment ?: "download")
        URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    @JvmStatic
    fun hasPermissions(context: Context, vararg permissions: String): Boolean =
            permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    @JvmStatic
    fun clearCookies() {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    @JvmStatic
    fun clearPreference(context: Context, key: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply()
    }

    /**
     * Loads hosts.txt (fetched first when missing) less the hosts in whiteList.txt, in the
     * background; shouldBlockHost answers from the last load.
     */
    @JvmStatic
    fun initAdBlockLists(context: Context) {
        Thread {
            try {
                val folder = File(Environment.getExternalStorageDirectory().absolutePath + AD_BLOCK_DIR)
                var hosts = File(folder, "hosts.txt")
                // The fetched file is named after the url's last segment, hosts.txt, inside
                // AD_BLOCK_DIR, so it lands where the next start looks for it.
                if (!hosts.exists()) hosts = download(HOSTS_URL, AD_BLOCK_DIR)
                val whiteList = File(folder, "whiteList.txt")
                // The finished set is written in one step: hosts {a, b} less a whitelist {b}
                // leaves {a}. A missing whitelist removes nothing.
                blockedHosts = readHosts(hosts) - (if (whiteList.exists()) readHosts(whiteList) else emptySet())
            } catch (e: IOException) {
                // When reading fails, blockedHosts keeps the set of the previous load.
                e.printStackTrace()
            }
        }.start()
    }

    // One host a line, either alone or after an address ("0.0.0.0 host"), or a whole URL; '#' starts a comment.
    private fun readHosts(file: File): Set<String> = file.readLines().mapNotNull { line ->
        val entry = line.substringBefore('#').trim().split(Regex("\\s+")).last()
        if (entry.contains("://")) Uri.parse(entry).host else entry.ifEmpty { null }
    }.toSet()

    @JvmStatic
    fun shouldBlockHost(host: String?): Boolean = host != null && blockedHosts.contains(host)

    @JvmStatic
    fun getPageThemeColor(): String? = pageThemeColor

    @JvmStatic
    fun setPageThemeColor(color: String?) {
        pageThemeColor = color
    }
}
