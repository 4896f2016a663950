/*
 * Wraps the injected OcrRepository in an OcrCoroutinesToInterfaceCallback; the provider has no
 * scope, so each injection builds a new wrapper around that repository.
 */
package com.peldatec.chinascanandtranslate.di

import com.peldatec.chinascanandtranslate.utils.ocr.OcrCoroutinesToInterfaceCallback
import com.peldatec.chinascanandtranslate.utils.ocr.OcrRepository

import dagger.Module
import dagger.Provides

@Module
object OcrCoroutinesToInterfaceCallbackModule {

    @Provides
    fun providesOcrCoroutinesToInterface(ocrRepository: OcrRepository) : OcrCoroutinesToInterfaceCallback {
        return OcrCoroutinesToInterfaceCallback(ocrRepository)
    }

}
