package app.suggest

/**
 * Builds search suggestion request URLs for Google.
 */
internal class GoogleSuggestEngine : SuggestEngine(mEncoding = "UTF-8") {
    /**
     * Expects an already URL-encoded query; the language fills the hl parameter.
     */
    override fun buildUrl(query: String, language: String): String {
        return "https://www.google.com/complete/search?client=android&oe=utf8&ie=utf8&hl=$language&q=$query"
    }
}
