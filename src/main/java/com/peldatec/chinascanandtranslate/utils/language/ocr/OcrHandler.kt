/*
 * Routes an OCR request to the backend that matches its sealed subtype. AcsOcrHandler is the only
 * target, and its Resource is returned as is.
 */
package com.peldatec.chinascanandtranslate.utils.language.ocr

import android.graphics.Bitmap
import com.peldatec.chinascanandtranslate.network.Resource
import com.peldatec.chinascanandtranslate.utils.language.ocr.acs.AcsOcrHandler
import javax.inject.Inject

class OcrHandler @Inject constructor(
    private val acsOcrHandler: AcsOcrHandler,
) {

    /**
     * Because the class is sealed, the when below needs no else branch. A new subtype will not
     * compile until it gets its own branch.
     */
    sealed class OcrRequest {
        data class AcsOcrRequest(val bitmap: Bitmap, val languageISO_639: String) : OcrRequest()
    }

    suspend fun executeOcr(request: OcrRequest): Resource<OcrResult> {
        return when (request) {
            is OcrRequest.AcsOcrRequest -> acsOcrHandler.executeOcr(request)
        }
    }
}
