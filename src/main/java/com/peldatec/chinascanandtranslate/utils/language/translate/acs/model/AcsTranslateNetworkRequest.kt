/*
 * Gson body for a translation request: each property is written under the snake_case key in its
 * annotation, and timestamp may be null.
 */
package com.peldatec.chinascanandtranslate.utils.language.translate.acs.model

import com.google.gson.annotations.SerializedName

data class AcsTranslateNetworkRequest(
    @SerializedName("source_lang") val sourceLanguage: String,
    @SerializedName("target_lang") val targetLanguage: String,
    @SerializedName("source_text") val text: String,
    @SerializedName("timestamp") val timestamp: String?
)
