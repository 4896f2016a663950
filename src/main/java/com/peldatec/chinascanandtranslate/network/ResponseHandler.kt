/*
 * Turns call results into Resource values: successes are wrapped directly, while exceptions are
 * mapped to ResourceError subtypes with a code and message. HTTP failures keep their status code,
 * and other failures get the negative codes from ResourceKt. Callers see only Status and
 * ResourceError, never the caught exception itself.
 */
package com.peldatec.chinascanandtranslate.network

import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import javax.inject.Inject
import retrofit2.HttpException

/**
 * Data source handler for hiding API details on the other app's layers.
 */
class ResponseHandler @Inject constructor() {

    fun <T : Any> handleSuccess(data: T): Resource<T> {
        return Resource.success(data)
    }

    /**
     * HttpException keeps its HTTP status, SocketTimeoutException gets code -1, and anything else
     * becomes UnknownError with -3; the data is always null.
     */
    fun <T> handleException(e: Exception): Resource<T> {
        return when (e) {

            //error on the request (server or client side)
            is HttpException -> Resource.error(getHttpError(e.code()), null)

            //timeout error
            is SocketTimeoutException ->
                Resource.error(ResourceError.SocketTimeoutError(SOCKET_TIMEOUT_ERROR_CODE, "socket timeout error"), null)

            //unknown error
            else ->
                Resource.error(ResourceError.UnknownError(UNKNOWN_ERROR_CODE, "unknown error"), null)
        }
    }

    /**
     * Maps a status to a subtype, e.g. 404 becomes NotFoundHttpError(404, "not found error");
     * unlisted codes such as 500 become UnknownHttpError still carrying 500.
     */
    private fun getHttpError(code: Int): ResourceError {
        return when (code) {

            HttpURLConnection.HTTP_UNAUTHORIZED ->
                ResourceError.UnauthorisedHttpError(code, "unauthorized error")

            HttpURLConnection.HTTP_NOT_FOUND ->
                ResourceError.NotFoundHttpError(code, "not found error")

            HttpURLConnection.HTTP_BAD_REQUEST ->
                ResourceError.BadRequestHttpError(code, "bad request error")

            HttpURLConnection.HTTP_PAYMENT_REQUIRED ->
                ResourceError.PaymentRequiredHttpError(code, "payment required error")

            HttpURLConnection.HTTP_FORBIDDEN ->
                ResourceError.ForbiddenHttpError(code, "forbidden error")

            HttpURLConnection.HTTP_CLIENT_TIMEOUT ->
                ResourceError.TimeoutHttpError(code, "server timeout error")

            else ->
                ResourceError.UnknownHttpError(code, "unknown http error, check code")
        }
    }
}
