/*
 * Retrofit service with one suspending POST to translate; callers supply headers on each call, and
 * the request is serialized as the body.
 */
package com.peldatec.chinascanandtranslate.utils.language.translate.lingvanex

import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface LingvanexApi {

    @POST("translate")
    suspend fun translate(
        @HeaderMap headers: Map<String, String>,
        @Body lingvanexRequest: LingvanexNetworkRequest
    ): LingvanexNetworkResponse

}
