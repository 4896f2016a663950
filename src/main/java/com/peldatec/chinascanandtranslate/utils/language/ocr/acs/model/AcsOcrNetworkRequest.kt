package com.peldatec.chinascanandtranslate.utils.language.ocr.acs.model

import com.google.gson.annotations.SerializedName

/**
 * Модель запроса для ACS OCR API
 * Содержит изображение и timestamp
 */
data class AcsOcrNetworkRequest(
    @SerializedName("image_content")
    val imageBase64: String?,
    @SerializedName("timestamp")
    val timestamp: String?
)
