/*
 * Gson-mapped translation reply; both fields are nullable, so a reply lacking either key still
 * parses.
 */
package com.peldatec.chinascanandtranslate.utils.language.translate.acs.model

import com.google.gson.annotations.SerializedName

data class AcsTranslateNetworkResponse(
    @SerializedName("translated_text") val result: String?,
    @SerializedName("detected_lang") val detectedLanguage: String?
)
