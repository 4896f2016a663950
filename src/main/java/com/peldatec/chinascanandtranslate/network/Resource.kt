/*
 * Carries a call's outcome as a status plus an optional payload and error, built through three
 * companion factories.
 */
package com.peldatec.chinascanandtranslate.network

data class Resource<T> (

    val status: Status,

    val data: T?,

    val error: ResourceError? = null

) {
    companion object {
        fun <T> success(data: T): Resource<T> {
            return Resource(Status.SUCCESS, data, null)
        }

        /**
         * Error may still carry a payload; ResponseHandler always passes null here.
         */
        fun <T> error(error: ResourceError?, data: T?): Resource<T> {
            return Resource(Status.ERROR, data, error)
        }

        fun <T> loading(data: T?): Resource<T> {
            return Resource(Status.LOADING, data, null)
        }
    }
}
