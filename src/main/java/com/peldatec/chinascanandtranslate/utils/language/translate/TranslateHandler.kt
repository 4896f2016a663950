/*
 * Routes a translation request to one of two injected providers, chosen by the request's concrete
 * subtype, and returns that provider's Resource result unchanged.
 */
package com.peldatec.chinascanandtranslate.utils.language.translate

import com.peldatec.chinascanandtranslate.network.Resource
import com.peldatec.chinascanandtranslate.utils.language.translate.acs.AcsTranslateHandler
import com.peldatec.chinascanandtranslate.utils.language.translate.lingvanex.LingvanexTranslateHandler

import javax.inject.Inject

class TranslateHandler @Inject constructor(
    private val lingvanexTranslateHandler: LingvanexTranslateHandler,
    private val acsTranslateHandler: AcsTranslateHandler
) {

    /**
     * Sealed, so the when in executeTranslate must cover every subtype; adding a subtype without a
     * matching branch fails to compile.
     */
    sealed class TranslateRequest{
        data class LingvanexTranslate(val inputLanguage: String, val outputLanguage: String, val text: String): TranslateRequest()
        data class AcsTranslate(val inputLanguageIso639: String, val outputLanguageIso639: String, val text: String): TranslateRequest()
    }

    /**
     * Adds no fallback or error handling; whatever the chosen handler returns or throws reaches
     * the caller as is.
     */
    suspend fun executeTranslate(request: TranslateRequest): Resource<TranslateResult> {
        return when(request){
            is TranslateRequest.LingvanexTranslate -> lingvanexTranslateHandler.executeTranslate(request)
            is TranslateRequest.AcsTranslate -> acsTranslateHandler.executeTranslate(request)
        }
    }

}
