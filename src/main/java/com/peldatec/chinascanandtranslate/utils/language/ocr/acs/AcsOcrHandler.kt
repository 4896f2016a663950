/*
 * Runs OCR by posting a Base64-encoded bitmap with a millisecond timestamp to a fixed endpoint,
 * then maps the reply to OcrResult. The request body is signed with an HMAC, which is sent as a
 * query parameter. Any exception along the way becomes an error Resource through ResponseHandler
 * instead of propagating to the caller.
 */
package com.peldatec.chinascanandtranslate.utils.language.ocr.acs

import com.peldatec.chinascanandtranslate.network.Resource
import com.peldatec.chinascanandtranslate.network.ResponseHandler
import com.peldatec.chinascanandtranslate.security.HmacEncoder
import com.peldatec.chinascanandtranslate.utils.Utils
import com.peldatec.chinascanandtranslate.utils.language.ocr.OcrHandler
import com.peldatec.chinascanandtranslate.utils.language.ocr.OcrResult
import com.peldatec.chinascanandtranslate.utils.language.ocr.acs.model.AcsOcrNetworkRequest
import com.peldatec.chinascanandtranslate.utils.language.ocr.acs.model.AcsOcrNetworkResponse
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import javax.inject.Inject

private const val ACS_OCR_URL = "https://scan-gateway.example/api/recognize"
private const val SIGNATURE_QUERY_PARAM = "signature"

class AcsOcrHandler @Inject constructor(
    private val acsOcrApi: AcsOcrApi,
    private val responseHandler: ResponseHandler,
    private val hmacEncoder: HmacEncoder,
) {

    suspend fun executeOcr(ocrRequest: OcrHandler.OcrRequest.AcsOcrRequest): Resource<OcrResult> {
        return try {
            val request = toAcsOcrNetworkRequest(ocrRequest)

            // Сериализуем тело запроса в строку JSON
            val jsonConverter: Gson = GsonBuilder().disableHtmlEscaping().create()
            // The signature is computed over this exact string. HTML escaping is off, so
            // characters such as < or = stay literal in it.
            val requestBodyString = jsonConverter.toJson(request)

            val queryParams = mapOf(SIGNATURE_QUERY_PARAM to (hmacEncoder.encryptToHmac(requestBodyString) ?: ""))

            val acsResponse = acsOcrApi.ocr(ACS_OCR_URL, queryParams, request)

            responseHandler.handleSuccess(toOcrResult(acsResponse))
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }

    /**
     * The timestamp is taken when the request is built. Each call therefore produces a different
     * body and a different signature.
     */
    private fun toAcsOcrNetworkRequest(request: OcrHandler.OcrRequest.AcsOcrRequest) = AcsOcrNetworkRequest(
        Utils.convertBitmapToBase64(request.bitmap),
        System.currentTimeMillis().toString()
    )

    private fun toOcrResult(acsResponse: AcsOcrNetworkResponse) = OcrResult(
        recognizedText = acsResponse.result,
        sourceLanguage = acsResponse.detectedLanguage,
    )
}
