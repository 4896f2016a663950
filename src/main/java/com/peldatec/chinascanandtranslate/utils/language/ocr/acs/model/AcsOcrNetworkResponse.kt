/*
 * Gson maps the OCR service's JSON reply into a success flag, the recognized text and the detected
 * language; any of them may be null.
 */
package com.peldatec.chinascanandtranslate.utils.language.ocr.acs.model

import com.google.gson.annotations.SerializedName

data class AcsOcrNetworkResponse(
    @SerializedName("success")
    val success: Boolean?,

    @SerializedName("result")
    val result: String?,

    @SerializedName("detectedLanguage")
    val detectedLanguage: String?
)
