/*
 * Gives callers one entry point for text recognition, translation and language lookups, passing
 * each call straight to the injected handler or language database. Requests and results pass
 * through unchanged. OCR and translation suspend and return the handler's Resource, while the
 * language lookups are plain blocking calls.
 */
package com.peldatec.chinascanandtranslate.utils.language

import com.peldatec.chinascanandtranslate.utils.language.translate.TranslateHandler
import com.peldatec.chinascanandtranslate.network.Resource
import com.peldatec.chinascanandtranslate.utils.language.ocr.OcrHandler
import com.peldatec.chinascanandtranslate.utils.language.ocr.OcrResult
import com.peldatec.chinascanandtranslate.utils.language.translate.TranslateResult
import com.peldatec.languageslist.database.DatabaseUtils
import com.peldatec.languageslist.database.LanguageInfoApp
import javax.inject.Inject

class LanguagesRepository @Inject constructor(
    private val ocrHandler: OcrHandler,
    private val translateHandler: TranslateHandler,
    private val languagesDatabase: DatabaseUtils,
) {

    /**
     * OcrHandler picks the backend from the request's subtype. This method adds no handling of its
     * own.
     */
    suspend fun executeOcr(ocrRequest: OcrHandler.OcrRequest): Resource<OcrResult> {
        return ocrHandler.executeOcr(ocrRequest)
    }

    suspend fun executeTranslate(translateRequest: TranslateHandler.TranslateRequest): Resource<TranslateResult> {
        return translateHandler.executeTranslate(translateRequest)
    }

    fun getLanguageById(id: Int): LanguageInfoApp = languagesDatabase.getLanguageById(id)

    fun getAllLanguages(): List<LanguageInfoApp> = languagesDatabase.getAll()
}
