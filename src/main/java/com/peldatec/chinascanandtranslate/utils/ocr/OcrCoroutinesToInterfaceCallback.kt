package com.peldatec.chinascanandtranslate.utils.ocr

import android.graphics.Bitmap
import com.peldatec.chinascanandtranslate.network.ResourceError
import com.peldatec.chinascanandtranslate.network.Status
import com.peldatec.chinascanandtranslate.network.UNKNOWN_ERROR_CODE
import com.peldatec.languageslist.database.LanguageInfoApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Runs OcrRepository's flow off the main thread and hands each state to an OcrInterface; the
 * callbacks come on that background thread.
 */
class OcrCoroutinesToInterfaceCallback @Inject constructor(private val ocrRepository: OcrRepository) {

    private var job: Job? = null

    fun isLoading(): Boolean = job?.isActive == true

    fun ocr(language: LanguageInfoApp, bitmap: Bitmap, handleType: OcrResultHandleType, ocrInterface: OcrInterface) {
        job = CoroutineScope(Dispatchers.IO).launch {
            ocrRepository.executeOcr(language, bitmap, handleType).collect { resource ->
                when (resource.status) {
                    Status.LOADING -> ocrInterface.onOcrLoading(true)
                    // A missing text or language is handed on as "", which the callers treat as
                    // nothing recognised.
                    Status.SUCCESS -> {
                        ocrInterface.onOcrLoading(false)
                        ocrInterface.onOcrSuccess(resource.data?.recognizedText ?: "", resource.data?.sourceLanguage ?: "")
                    }
                    Status.ERROR -> {
                        ocrInterface.onOcrLoading(false)
                        ocrInterface.onOcrError(resource.error ?: ResourceError.UnknownError(UNKNOWN_ERROR_CODE, "unknown error"))
                    }
                }
            }
        }
    }
}
