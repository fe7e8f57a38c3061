package co.classplus.app.data.network.retrofit

import com.google.gson.JsonParser
import retrofit2.HttpException

/**
 * Every failed API call reaches the presenters as one of these: the HTTP status (0 when the call
 * never got an answer) and the server's message.
 */
class RetrofitException(val code: Int, val errorMessage: String?, cause: Throwable?) : RuntimeException(errorMessage, cause) {
    companion object {
        /**
         * An exception that was already converted passes through unchanged, so converting twice
         * keeps its code and message. Anything other than an HTTP failure gets code 0 and its own
         * message.
         */
        fun from(e: Throwable): RetrofitException = when (e) {
            is RetrofitException -> e
            is HttpException -> RetrofitException(e.code(), messageOf(e.response()?.errorBody()?.string()), e)
            else -> RetrofitException(0, e.message, e)
        }

        /**
         * E.g. {"message":"Coupon expired"} gives "Coupon expired". A JSON object without
         * "message" gives null. A JSON-null message, a non-object or a plain-text body gives the
         * whole body back. No body gives null.
         */
        private fun messageOf(body: String?): String? = try {
            JsonParser.parseString(body).asJsonObject.get("message")?.asString
        } catch (e: Exception) {
            body
        }
    }
}
