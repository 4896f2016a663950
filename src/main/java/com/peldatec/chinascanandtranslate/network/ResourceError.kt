/*
 * Classifies failures into a closed set of subtypes, each exposing a nullable numeric code and
 * message through the shared abstract properties. Because the class is sealed, a when over
 * ResourceError can be exhaustive without an else branch, so adding a subtype forces those
 * branches to be revisited. ResponseHandler builds most of these subtypes.
 */
package com.peldatec.chinascanandtranslate.network

sealed class ResourceError {

    abstract val code: Int?
    abstract val message: String?

    data class NoConnexionError(override val code: Int?, override val message: String?) : ResourceError()

    data class UnknownError(override val code: Int?, override val message: String?) : ResourceError()

    data class UnknownHttpError(override val code: Int?, override val message: String?) : ResourceError()

    data class SocketTimeoutError(override val code: Int?, override val message: String?) : ResourceError()

    data class UnauthorisedHttpError(override val code: Int?, override val message: String?) : ResourceError()

    data class NotFoundHttpError(override val code: Int?, override val message: String?) : ResourceError()

    data class BadRequestHttpError(override val code: Int?, override val message: String?) : ResourceError()

    data class PaymentRequiredHttpError(override val code: Int?, override val message: String?) : ResourceError()

    data class ForbiddenHttpError(override val code: Int?, override val message: String?) : ResourceError()

    data class TimeoutHttpError(override val code: Int?, override val message: String?) : ResourceError()

    /**
     * Unlike the others, AcsError has defaults, so AcsError() needs no arguments.
     */
    data class AcsError(override val code: Int? = 13000, override val message: String? = "Panda Error") : ResourceError()

}
