/*
 * Retrofit interface for the translation call: the caller supplies the full URL, the query
 * parameters and a body that is serialized to JSON, and gets back the parsed response.
 */
package com.peldatec.chinascanandtranslate.utils.language.translate.acs

import com.peldatec.chinascanandtranslate.utils.language.translate.acs.model.AcsTranslateNetworkRequest
import com.peldatec.chinascanandtranslate.utils.language.translate.acs.model.AcsTranslateNetworkResponse

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface AcsTranslateApi {

    @POST
    suspend fun translate(
        @Url url: String,
        @QueryMap queryMap: Map<String, String>,
        @Body acsTranslateRequest: AcsTranslateNetworkRequest
    ): AcsTranslateNetworkResponse

}
