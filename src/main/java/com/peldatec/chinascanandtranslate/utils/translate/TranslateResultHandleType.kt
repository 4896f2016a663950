/*
 * Selects how executeTranslate proceeds; only LINGUANEX_TO_ACS produces a translation result.
 */
package com.peldatec.chinascanandtranslate.utils.translate

enum class TranslateResultHandleType {
    BASIC,
    LINGUANEX_TO_ACS
}
