/*
 * Runs OCR on a bitmap and reports it as a cold flow of Resource states, and lists the languages
 * usable for OCR. Nothing happens until the flow is collected. The network check comes first, and
 * only when it passes does the flow emit loading and then the result from LanguagesRepository.
 */
package com.peldatec.chinascanandtranslate.utils.ocr

import android.content.Context
import android.graphics.Bitmap
import com.peldatec.chinascanandtranslate.network.NO_CONNEXION_ERROR_CODE
import com.peldatec.chinascanandtranslate.network.Resource
import com.peldatec.chinascanandtranslate.network.ResourceError
import com.peldatec.chinascanandtranslate.utils.Utils
import com.peldatec.chinascanandtranslate.utils.language.LanguagesRepository
import com.peldatec.chinascanandtranslate.utils.language.ocr.OcrHandler
import com.peldatec.chinascanandtranslate.utils.language.ocr.OcrResult
import com.peldatec.languageslist.database.LanguageInfoApp
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class OcrRepository @Inject constructor(@ApplicationContext private val context: Context, private val languagesRepository: LanguagesRepository) {

    suspend fun executeOcr(
        language: LanguageInfoApp,
        bitmap: Bitmap,
        handleType: OcrResultHandleType
    ): Flow<Resource<OcrResult>> {
        return flow {
            // Checked at collection time, not when executeOcr is called.
            if (!Utils.isNetworkActive(context)) {
                emit(
                    Resource.error(
                        ResourceError.NoConnexionError(NO_CONNEXION_ERROR_CODE,
                        "no internet connexion"
                    ), null)
                )
                // Ends the flow here, so offline callers see a single error and never a loading
                // state.
                return@flow
            }
            emit(Resource.loading(null))
            // The request takes the language's iso_639_1 code.
            val ocrResult = languagesRepository.executeOcr(OcrHandler.OcrRequest.AcsOcrRequest(bitmap, language.iso_639_1))
            when (handleType) {
                OcrResultHandleType.BASIC -> {
                    emit(ocrResult)
                }
            }
        }
    }

    /**
     * Keeps only languages with isGoogleOcr set, ordered by name.
     */
    fun getAllLanguages(): List<LanguageInfoApp> = languagesRepository.getAllLanguages().filter { it.isGoogleOcr }.sortedBy { it.name }
}
