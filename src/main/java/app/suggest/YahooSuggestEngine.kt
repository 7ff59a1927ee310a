package app.suggest

import app.text.TextHelper

/**
 * Builds search suggestion request URLs for Yahoo; the language is not used.
 */
internal class YahooSuggestEngine : SuggestEngine(mEncoding = "UTF-8") {
    /**
     * The query is appended unchanged after command=, so it must arrive URL-encoded.
     */
    override fun buildUrl(query: String, language: String): String =
        TextHelper.concatStrings(
            "https://search.yahoo.com/sugg/chrome?output=fxjson&command=",
            query,
        )
}
