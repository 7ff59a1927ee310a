/*
 * Shows search suggestions in a dropdown as the user types. ItemFilter.performFiltering picks an
 * engine from the saved provider setting, encodes the typed text, downloads the response and
 * parses it into a list. publishResults then puts that list into mItems, keeps the normalized
 * typed text in filterText and asks the list to redraw. getView builds each row from both fields
 * and bolds every place the typed text occurs.
 */
package app.suggest

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Environment
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.util.ThemeUtils
import app.util.Utils.hasPermissions
import app.util.Utils.readStream
import app.util.Utils.requiredPermissions
import com.lemon.lime.R
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale

internal class SuggestAdapter(val mContext: Context, private val whiteText: Boolean) : BaseAdapter(), Filterable {
    private val inflater = LayoutInflater.from(mContext)
    private val filter = ItemFilter()
    private var customTypeface: Typeface? = null

    /**
     * Refilled only in publishResults; getCount, getItem and getView all read it.
     */
    val mItems = ArrayList<String>()

    /**
     * Lower-cased, trimmed copy of the last published constraint; when null or empty, rows are
     * shown without bolding.
     */
    private var filterText: String? = null

    /**
     * A font is loaded only when the app holds its required permissions and a file exists at that
     * fixed external-storage path; otherwise rows keep the layout's typeface.
     */
    init {
        customTypeface = when {
            hasPermissions(mContext, *requiredPermissions) -> {
                val fontFile = File(Environment.getExternalStorageDirectory().toString() + "/lime/font/font.ttf")

                if (fontFile.isFile) {
                    Typeface.createFromFile(fontFile)
                } else {
                    null
                }
            } else -> {
                null
            }
        }
    }

    override fun getCount(): Int {
        return mItems.size
    }

    override fun getItem(position: Int): Any {
        return mItems[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: inflater.inflate(R.layout.listview_row, parent, false)

        val holder = view.findViewById<TextView>(R.id.menu_name)

        val item = mItems[position]

        customTypeface?.let {
            holder.typeface = it
        }

        if (whiteText) {
            holder.setTextColor(Color.WHITE)
        } else {
            holder.setTextColor(ContextCompat.getColor(mContext, R.color.menu_item))
        }

        if (!filterText.isNullOrEmpty()) {
            val textLength = filterText!!.length
            val spannableString = SpannableStringBuilder(item)
            // Both sides are lower-cased with the default locale, so matching ignores case while
            // spans land on the original text; e.g. item "Kotlin kotlin" with filterText "kot"
            // bolds ranges 0–3 and 7–10, since the next search starts after each match.
            var matchStart = item.lowercase(Locale.getDefault()).indexOf(filterText!!)

            // Bold every occurrence of the filter text
            while (matchStart >= 0) {
                val styleSpan = StyleSpan(Typeface.BOLD)
                spannableString.setSpan(styleSpan, matchStart, matchStart + textLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                matchStart = item.lowercase(Locale.getDefault()).indexOf(filterText!!, matchStart + textLength)
            }

            holder.text = spannableString
        } else {
            holder.text = item
        }

        return view
    }

    override fun getFilter(): Filter {
        return this.filter
    }

    private inner class ItemFilter : Filter() {
        /**
         * Runs on a worker thread; a null or empty constraint returns results with null values and
         * a count of zero, which publishResults turns into an empty list.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterResults = FilterResults()
            constraint?.let {
                if (it.isNotEmpty()) {
                    // Any provider value other than "bing" or "yahoo" uses Google.
                    val suggestEngine = when (ThemeUtils.getSuggestionProvider(mContext)) {
                        "bing" -> BingSuggestEngine()
                        "yahoo" -> YahooSuggestEngine()
                        else -> GoogleSuggestEngine()
                    }

                    val suggestions = ArrayList<String>(5)
                    val query = it.toString().lowercase(Locale.getDefault()).trim { it <= ' ' }

                    // If the engine's encoding is unsupported, an empty list is returned at once
                    // and no request is made.
                    val encodedQuery = try {
                        URLEncoder.encode(query, suggestEngine.mEncoding)
                    } catch (e: UnsupportedEncodingException) {
                        Log.e("SuggestionProvider", "Unable to encode the URL", e)
                        filterResults.count = suggestions.size
                        filterResults.values = suggestions
                        return filterResults
                    }

                    var result: String? = null
                    try {
                        val urlConnection = URL(suggestEngine.buildUrl(encodedQuery, suggestEngine.defaultLanguage)).openConnection() as HttpURLConnection
                        // Accepts a cached answer up to CACHE_MAX_AGE seconds old, and a stale one
                        // up to that long past expiry.
                        urlConnection.addRequestProperty(
                            "Cache-Control",
                            "max-age=${SuggestEngine.CACHE_MAX_AGE}, max-stale=${SuggestEngine.CACHE_MAX_AGE}"
                        )
                        urlConnection.addRequestProperty("Accept-Charset", suggestEngine.mEncoding)

                        try {
                            // The body is decoded with the charset found in the response headers;
                            // the finally block disconnects whether or not reading succeeds.
                            result = BufferedInputStream(urlConnection.inputStream).use {
                                it.readStream(suggestEngine.extractCharset(urlConnection))
                            }
                        } finally {
                            urlConnection.disconnect()
                        }
                    } catch (e: IOException) {
                        // A network or read failure leaves result null, so an empty list is
                        // published.
                        Log.e("SuggestionProvider", "Problem getting search suggestions", e)
                    }

                    result?.let {
                        SuggestionParser.parse(it, suggestions)
                    }

                    filterResults.count = suggestions.size
                    filterResults.values = suggestions
                }
            }

            return filterResults
        }

        /**
         * Runs on the UI thread; the list is cleared first, so results without values empty the
         * dropdown.
         */
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            mItems.clear()
            if (results.values != null) {
                mItems.addAll(results.values as List<String>)
            }

            filterText = constraint?.toString()?.lowercase(Locale.getDefault())?.trim { it <= ' ' }

            notifyDataSetChanged()
        }
    }
}
