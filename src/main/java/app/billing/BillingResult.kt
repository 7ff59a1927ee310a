package app.billing

/**
 * The outcome of a billing request: the store's response code (0 is success) and a message.
 */
class BillingResult(private val response: Int, private val message: String) {

    /**
     * Any code other than 0, such as 3 for unavailable, counts as failure.
     */
    val isSuccess: Boolean
        get() = response == 0

    override fun toString() = "$message (response: $response)"
}
