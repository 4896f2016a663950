/*
 * Dagger module that builds a LingvanexTranslateHandler from the Lingvanex API, the shared
 * response handler and a Context taken from the graph. The provider has no scope annotation, so
 * each injection gets a new instance.
 */
package com.peldatec.chinascanandtranslate.utils.language.di

import android.content.Context
import com.peldatec.chinascanandtranslate.network.ResponseHandler
import com.peldatec.chinascanandtranslate.utils.language.translate.lingvanex.LingvanexApi
import com.peldatec.chinascanandtranslate.utils.language.translate.lingvanex.LingvanexTranslateHandler
import dagger.Module
import dagger.Provides

@Module
object LingvanexTranslateHandlerModule {

    @Provides
    fun provideLingvanexTranslateHandler(
        lingvanexApi: LingvanexApi,
        responseHandler: ResponseHandler,
        context: Context
    ) =
        LingvanexTranslateHandler(lingvanexApi, responseHandler, context)
}
