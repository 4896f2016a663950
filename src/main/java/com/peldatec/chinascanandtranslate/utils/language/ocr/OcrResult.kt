/*
 * Holds the recognized text and the detected source language. Either may be null.
 */
package com.peldatec.chinascanandtranslate.utils.language.ocr

data class OcrResult(
    val recognizedText: String?,
    val sourceLanguage: String?,
)
