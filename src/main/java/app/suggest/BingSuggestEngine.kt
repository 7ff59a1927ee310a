package app.suggest

/**
 * Builds search suggestion request URLs for Bing.
 */
internal class BingSuggestEngine : SuggestEngine(mEncoding = "UTF-8") {
    /**
     * The query must already be URL-encoded; it is inserted unchanged.
     */
    override fun buildUrl(query: String, language: String): String {
        return "https://api.bing.com/osjson.aspx?query=$query&language=$language"
    }
}
