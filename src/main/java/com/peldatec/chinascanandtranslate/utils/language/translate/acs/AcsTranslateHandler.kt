/*
 * Translates text through the ACS service. The request becomes a network model stamped with the
 * current time, is serialized with Gson and signed with HMAC, and the signature is sent as a query
 * parameter along with the body. The response's result and detected language become a
 * TranslateResult, which ResponseHandler wraps as a success. Any Exception thrown along the way is
 * turned into a Resource by handleException instead of propagating.
 */
package com.peldatec.chinascanandtranslate.utils.language.translate.acs

import com.peldatec.chinascanandtranslate.utils.language.translate.TranslateHandler.TranslateRequest
import com.peldatec.chinascanandtranslate.network.Resource
import com.peldatec.chinascanandtranslate.network.ResponseHandler
import com.peldatec.chinascanandtranslate.security.HmacEncoder
import com.peldatec.chinascanandtranslate.utils.language.translate.TranslateResult
import com.peldatec.chinascanandtranslate.utils.language.translate.acs.model.AcsTranslateNetworkRequest
import com.peldatec.chinascanandtranslate.utils.language.translate.acs.model.AcsTranslateNetworkResponse
import com.google.gson.GsonBuilder

import javax.inject.Inject

private const val ACS_TRANSLATE_URL = "https://translate.service.example/api/translate"
private const val SIGNATURE_QUERY_PARAM = "signature"

class AcsTranslateHandler @Inject constructor(
    private val acsTranslateApi: AcsTranslateApi,
    private val hmacEncoder: HmacEncoder,
    private val responseHandler: ResponseHandler
) {

    suspend fun executeTranslate(
        translateRequest: TranslateRequest.AcsTranslate
    ): Resource<TranslateResult> = try {

        val requestBody = translateRequest.toAcsTranslateNetworkRequest()

        val converter = GsonBuilder().disableHtmlEscaping().create()
        val json = converter.toJson(requestBody)

        // Подпись тела запроса передаётся в query-параметре
        val signature = hmacEncoder.encryptToHmac(json)
        // If the encoder returns null, the parameter is still sent, with an empty value.
        val queryParams = mapOf(SIGNATURE_QUERY_PARAM to (signature ?: ""))


        val response = acsTranslateApi.translate(
            url = ACS_TRANSLATE_URL,
            queryMap = queryParams,
            acsTranslateRequest = requestBody
        )

        responseHandler.handleSuccess(response.toTranslateResult())

    } catch (e: Exception) {
        responseHandler.handleException(e)
    }

    // Преобразуем в сетевую модель
    private fun TranslateRequest.AcsTranslate.toAcsTranslateNetworkRequest() = AcsTranslateNetworkRequest(
        sourceLanguage = this.inputLanguageIso639,
        targetLanguage = this.outputLanguageIso639,
        text = this.text,
        timestamp = System.currentTimeMillis().toString(),
    )

    /**
     * The response's result field becomes translatedText.
     */
    private fun AcsTranslateNetworkResponse.toTranslateResult() = TranslateResult(
        translatedText = this.result,
        detectedLanguage = this.detectedLanguage
    )
}
