/*
 * Translates text as a cold flow of Resource states, trying Lingvanex first and falling back to
 * ACS when that fails. The flow always emits loading first. With LINGUANEX_TO_ACS it then emits
 * one final result: the Lingvanex success, a no-connection error, or whatever ACS returns.
 * Provider failures are reported as events through EventsUtils.
 */
package com.peldatec.chinascanandtranslate.utils.translate

import android.content.Context
import com.peldatec.chinascanandtranslate.network.NO_CONNEXION_ERROR_CODE
import com.peldatec.chinascanandtranslate.network.Resource
import com.peldatec.chinascanandtranslate.network.ResourceError
import com.peldatec.chinascanandtranslate.network.Status
import com.peldatec.chinascanandtranslate.utils.EventsUtils
import com.peldatec.chinascanandtranslate.utils.Utils
import com.peldatec.chinascanandtranslate.utils.language.LanguagesRepository
import com.peldatec.chinascanandtranslate.utils.language.translate.TranslateResult
import com.peldatec.chinascanandtranslate.utils.language.translate.TranslateHandler
import com.peldatec.languageslist.database.LanguageInfoApp
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class TranslateRepository @Inject constructor(@ApplicationContext private val context: Context, private val languagesRepository: LanguagesRepository) {
    suspend fun executeTranslate(
        inputLanguage: LanguageInfoApp,
        outputLanguage: LanguageInfoApp,
        text: String,
        handleType: TranslateResultHandleType
    ): Flow<Resource<TranslateResult>> {
        return flow {
            // Loading is emitted before the network check, so an offline caller sees loading
            // followed by the no-connection error.
            emit(Resource.loading(null))
            when (handleType) {
                TranslateResultHandleType.LINGUANEX_TO_ACS -> {
                    val result = executeLingvanexToAcsTranslate(inputLanguage, outputLanguage, text)
                    emit(result)
                }
                // With BASIC the flow completes after the loading emission alone.
                TranslateResultHandleType.BASIC -> Unit
            }
        }
    }
    
    private suspend fun executeLingvanexToAcsTranslate(
        inputLanguage: LanguageInfoApp,
        outputLanguage: LanguageInfoApp,
        text: String
    ): Resource<TranslateResult> {
        // Offline requests stop here without calling either provider or logging any event.
        if (!Utils.isNetworkActive(context)) {
            return Resource.error(ResourceError.NoConnexionError(NO_CONNEXION_ERROR_CODE, "no internet connexion"), null)
        }
        val lingvanexResult = executeLingvanexTranslate(inputLanguage, outputLanguage, text)
        when (lingvanexResult.status) {
            Status.SUCCESS -> return lingvanexResult
            else -> {
                // Any non-successful Lingvanex result falls back to ACS
                EventsUtils.lingvanexTranslateErrorEvent(lingvanexResult.error?.message ?: "Unknown")
                val acsTranslateResult = executeAcsTranslate(inputLanguage, outputLanguage, text)
                // Only an ERROR status from ACS fires the Google event; the ACS result is returned
                // to the caller in every case.
                if (acsTranslateResult.status == Status.ERROR) {
                    EventsUtils.googleTranslateErrorEvent()
                }
                return acsTranslateResult
            }
        }
    }
    
    private suspend fun executeLingvanexTranslate(
        inputLanguage: LanguageInfoApp,
        outputLanguage: LanguageInfoApp,
        text: String
    ): Resource<TranslateResult> {
        // Lingvanex is addressed with each language's fullCode, unlike ACS below, which gets
        // iso_639_1.
        return languagesRepository.executeTranslate(TranslateHandler.TranslateRequest.LingvanexTranslate(inputLanguage.fullCode, outputLanguage.fullCode, text))
    }
    
    private suspend fun executeAcsTranslate(
        inputLanguage: LanguageInfoApp,
        outputLanguage: LanguageInfoApp,
        text: String
    ): Resource<TranslateResult> {
        return languagesRepository.executeTranslate(TranslateHandler.TranslateRequest.AcsTranslate(inputLanguage.iso_639_1, outputLanguage.iso_639_1, text))
    }
}
