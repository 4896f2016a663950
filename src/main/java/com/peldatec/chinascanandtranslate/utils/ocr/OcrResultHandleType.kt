/*
 * Selects how executeOcr treats its result; BASIC emits it unchanged.
 */
package com.peldatec.chinascanandtranslate.utils.ocr

enum class OcrResultHandleType {
    BASIC
}
