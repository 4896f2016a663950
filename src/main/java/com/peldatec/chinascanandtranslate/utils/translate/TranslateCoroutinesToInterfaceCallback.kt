/*
 * Bridges TranslateRepository's flow to TranslateInterface callbacks. Each translate call launches
 * its own coroutine in a new scope and keeps only the latest Job in job, so isLoading reports on
 * the most recent call alone. A coroutine started earlier keeps running and still calls its own
 * interface.
 */
package com.peldatec.chinascanandtranslate.utils.translate

import com.peldatec.chinascanandtranslate.network.ResourceError
import com.peldatec.chinascanandtranslate.network.Status
import com.peldatec.chinascanandtranslate.network.UNKNOWN_ERROR_CODE
import com.peldatec.languageslist.database.LanguageInfoApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Runs TranslateRepository's flow off the main thread and hands each state to a
 * TranslateInterface; the callbacks come on that background thread.
 */
class TranslateCoroutinesToInterfaceCallback @Inject constructor(private val translateRepository: TranslateRepository) {

    private var job: Job? = null

    /**
     * False before the first call, and once the latest job has completed, failed or been
     * cancelled.
     */
    fun isLoading(): Boolean = job?.isActive == true

    fun translate(
        inputLanguage: LanguageInfoApp,
        outputLanguage: LanguageInfoApp,
        text: String,
        handleType: TranslateResultHandleType,
        translateInterface: TranslateInterface
    ) {
        job = CoroutineScope(Dispatchers.IO).launch {
            // collect suspends until the repository's flow ends, handling each resource in the
            // order it is emitted.
            translateRepository.executeTranslate(inputLanguage, outputLanguage, text, handleType).collect { resource ->
                when (resource.status) {
                    Status.LOADING -> translateInterface.onTranslateLoading(true)
                    // A missing translation is handed on as "", which the callers treat as an
                    // empty result.
                    Status.SUCCESS -> {
                        translateInterface.onTranslateLoading(false)
                        translateInterface.onTranslateSuccess(resource.data?.translatedText ?: "")
                    }
                    Status.ERROR -> {
                        // Loading is switched off before the error is delivered, as for success,
                        // so listeners see the loading state end first.
                        translateInterface.onTranslateLoading(false)
                        translateInterface.onTranslateError(resource.error ?: ResourceError.UnknownError(UNKNOWN_ERROR_CODE, "unknown error"))
                    }
                }
            }
        }
    }
}
