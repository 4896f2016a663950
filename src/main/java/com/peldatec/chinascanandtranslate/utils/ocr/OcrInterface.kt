/*
 * Callbacks delivering OCR outcomes: recognized text with its language, loading on/off changes,
 * and errors.
 */
package com.peldatec.chinascanandtranslate.utils.ocr

import com.peldatec.chinascanandtranslate.network.ResourceError

interface OcrInterface {
    fun onOcrSuccess(result: String, language: String)
    fun onOcrLoading(isLoading: Boolean)
    fun onOcrError(error: ResourceError)
}
