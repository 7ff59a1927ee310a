/*
 * Base for the suggestion engines. Each subclass supplies an encoding and a URL builder. This
 * class adds the response-charset lookup, the language passed to buildUrl and the cache lifetime
 * the adapter sends.
 */
package app.suggest

import android.text.TextUtils
import java.net.HttpURLConnection
import java.util.Locale
import java.util.concurrent.TimeUnit

internal abstract class SuggestEngine(val mEncoding: String) {
    /**
     * Takes the charset from the content encoding, else from the "charset=" part of the
     * content type, else (also with no content type) falls back to [mEncoding].
     */
    fun extractCharset(connection: HttpURLConnection): String {
        // Checks run in order: content encoding, then a "charset=" part of the content type; for
        // "text/javascript; charset=ISO-8859-1" the second part trims to "charset=ISO-8859-1" and
        // substring(8) gives "ISO-8859-1".
        connection.contentEncoding?.let {
            return it
        }
        val contentType = connection.contentType ?: return mEncoding
        contentType.split(";".toRegex())
            .run {
                // Drops trailing empty parts.
                val last = indexOfLast(String::isNotEmpty)
                if (last >= 0) take(last + 1) else emptyList()
            }
            .let {
                for (part in it) {
                    val trimmedPart = part.trim { it <= ' ' }
                    if (trimmedPart.lowercase(Locale.US).startsWith("charset=")) {
                        return trimmedPart.substring(8)
                    }
                }
            }
        return mEncoding
    }

    internal abstract fun buildUrl(query: String, language: String): String

    internal interface ResultCallback {
        fun accept(result: String): Boolean
    }

    /**
     * Read once when each engine is constructed.
     */
    val defaultLanguage: String = currentLanguage()

    companion object {
        // One day, 86400 seconds.
        val CACHE_MAX_AGE = TimeUnit.DAYS.toSeconds(1)

        fun currentLanguage(): String {
            val language = Locale.getDefault().language
            return if (TextUtils.isEmpty(language)) "en" else language
        }
    }
}
