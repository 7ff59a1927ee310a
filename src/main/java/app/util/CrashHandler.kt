package app.util

import android.content.Context
import android.os.Environment
import java.io.File
import java.util.Date

/**
 * Writes an uncaught exception to <external storage>/lime/log/log.txt, the file the bug report
 * attaches, then hands it on to the handler that was in place.
 */
class CrashHandler(context: Context) : Thread.UncaughtExceptionHandler {

    // Every screen installs a new handler; the one it replaces is passed over, so an exception is
    // written once and still reaches the system's handler.
    private val previous: Thread.UncaughtExceptionHandler? =
            Thread.getDefaultUncaughtExceptionHandler().let { if (it is CrashHandler) it.previous else it }

    /**
     * Read once, when the handler is made.
     */
    private val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName

    override fun uncaughtException(thread: Thread, e: Throwable) {
        // Any failure writing the log is swallowed, so the exception still reaches the previous
        // handler.
        try {
            val dir = File(Environment.getExternalStorageDirectory().absolutePath + "/lime/log")
            dir.mkdirs()
            // writeText replaces the file, so it holds only the latest crash.
            File(dir, "log.txt").writeText("Lime $version, ${Date()}, thread ${thread.name}\n${e.stackTraceToString()}")
        } catch (ignored: Exception) {
        }
        previous?.uncaughtException(thread, e)
    }
}
