/*
 * Retrofit contract for the recognition call. The full target URL is passed on every call through
 * @Url, extra query parameters go in the map, and Retrofit's converter serializes the body.
 */
package com.peldatec.chinascanandtranslate.utils.language.ocr.acs

import com.peldatec.chinascanandtranslate.utils.language.ocr.acs.model.AcsOcrNetworkRequest
import com.peldatec.chinascanandtranslate.utils.language.ocr.acs.model.AcsOcrNetworkResponse
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface AcsOcrApi {

    @POST
    suspend fun ocr(
        @Url url: String,
        @QueryMap queryMap: Map<String, String>,
        @Body acsOcrNetworkRequest: AcsOcrNetworkRequest,
    ): AcsOcrNetworkResponse
}
