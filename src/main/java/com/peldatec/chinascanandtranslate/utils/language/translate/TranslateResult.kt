/*
 * Holds the result of a translation: the translated text and the detected language, both nullable.
 */
package com.peldatec.chinascanandtranslate.utils.language.translate

data class TranslateResult(
    val translatedText: String?,
    val detectedLanguage: String?
)
