package app.suggest

import android.util.Log
import org.json.JSONArray
import org.json.JSONException

internal object SuggestionParser {

    /**
     * The engines answer a JSON array whose second element lists the suggestions; they are added
     * to list, which stays as it is for an answer of another form.
     */
    fun parse(text: String, list: MutableList<String>) {
        try {
            // For ["lime", ["lime tree", "lime juice"]] the two strings are added in order.
            val suggestions = JSONArray(text).getJSONArray(1)
            for (i in 0 until suggestions.length()) {
                list.add(suggestions.getString(i))
            }
        } catch (e: JSONException) {
            // A failure partway keeps the entries already added and only logs.
            Log.e("SuggestionProvider", "Unable to parse the suggestions", e)
        }
    }
}
