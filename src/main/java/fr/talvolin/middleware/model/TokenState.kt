package fr.talvolin.middleware.model

/**
 * @param status The state of token
 * @param message The Api response message
 * @param data [T]
 *
 */
data class TokenState<T>(
    val status: TokenStatus,
    val message: String,
    val data: T?
) {

    companion object {

        @JvmStatic
        fun <T> success(message: String, data: T?): TokenState<T> {
            return TokenState(TokenStatus.SUCCESS, message, data)
        }

        @JvmStatic
        fun <T> error(message: String, data: T?): TokenState<T> {
            return TokenState(TokenStatus.ERROR, message, data)
        }
    }

    enum class TokenStatus {
        SUCCESS, ERROR
    }
}
