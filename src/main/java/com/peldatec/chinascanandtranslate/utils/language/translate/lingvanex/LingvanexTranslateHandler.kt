/*
 * Runs one Lingvanex translation: it builds an authorization header from the string the native
 * library returns, maps the request to the network body, awaits the API and maps the reply to a
 * TranslateResult. An Exception at any step becomes a Resource through ResponseHandler instead of
 * propagating.
 */
package com.peldatec.chinascanandtranslate.utils.language.translate.lingvanex

import android.content.Context

import com.peldatec.chinascanandtranslate.utils.language.translate.TranslateHandler.TranslateRequest

import com.peldatec.chinascanandtranslate.network.Resource
import com.peldatec.chinascanandtranslate.network.ResponseHandler
import com.peldatec.chinascanandtranslate.utils.language.translate.TranslateResult

class LingvanexTranslateHandler(
    private val lingvanexApi: LingvanexApi,
    private val responseHandler: ResponseHandler,
    private val context: Context
) {

    suspend fun executeTranslate(translateRequest: TranslateRequest.LingvanexTranslate): Resource<TranslateResult> {

        // The native call, the network call and parsing all sit inside the try, so any Exception
        // from them reaches handleException.
        return try {
            // The bearer token is provided by the native library
            val headers = mapOf("authorization" to " Bearer ${stringFromJNI(context)}")
            val lingvanexRequest = translateRequest.toLingvanexNetworkRequest()
            val lingvanexResponse = lingvanexApi.translate(headers, lingvanexRequest)
            responseHandler.handleSuccess(lingvanexResponse.toTranslateResult())
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }

    private fun TranslateRequest.LingvanexTranslate.toLingvanexNetworkRequest(): LingvanexNetworkRequest {
        // Arguments are positional: inputLanguage goes to from, outputLanguage to to, and text to
        // data, while platform keeps its default.
        return LingvanexNetworkRequest(
            inputLanguage,
            outputLanguage,
            text
        )
    }

    private fun LingvanexNetworkResponse.toTranslateResult(): TranslateResult {
        // Only result and source are carried over; err, cacheUse and from are dropped.
        return TranslateResult(result, source)
    }

    private external fun stringFromJNI(context: Context): String

    companion object {

        /**
         * Runs when the class is initialized, so native-lib is loaded before stringFromJNI can be
         * called.
         */
        init {
            System.loadLibrary("native-lib")
        }
    }
}
