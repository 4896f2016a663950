/*
 * Callbacks delivering translation outcomes: translated text, loading on/off changes, and errors.
 */
package com.peldatec.chinascanandtranslate.utils.translate

import com.peldatec.chinascanandtranslate.network.ResourceError

interface TranslateInterface {
    fun onTranslateSuccess(result: String)

    fun onTranslateLoading(isLoading: Boolean)

    fun onTranslateError(error: ResourceError)
}
