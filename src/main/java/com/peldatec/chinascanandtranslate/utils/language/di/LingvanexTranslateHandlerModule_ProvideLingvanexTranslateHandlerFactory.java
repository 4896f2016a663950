package com.peldatec.chinascanandtranslate.utils.language.di;

import android.content.Context;

import com.peldatec.chinascanandtranslate.network.ResponseHandler;
import com.peldatec.chinascanandtranslate.utils.language.translate.lingvanex.LingvanexApi;
import com.peldatec.chinascanandtranslate.utils.language.translate.lingvanex.LingvanexTranslateHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Unlike the other factories, this one calls no constructor. It delegates to the provide method on
 * the module's single INSTANCE.
 */
public final class LingvanexTranslateHandlerModule_ProvideLingvanexTranslateHandlerFactory implements Factory<LingvanexTranslateHandler> {
  private final Provider<LingvanexApi> lingvanexApiProvider;

  private final Provider<ResponseHandler> responseHandlerProvider;

  private final Provider<Context> contextProvider;

  public LingvanexTranslateHandlerModule_ProvideLingvanexTranslateHandlerFactory(
      Provider<LingvanexApi> lingvanexApiProvider,
      Provider<ResponseHandler> responseHandlerProvider, Provider<Context> contextProvider) {
    this.lingvanexApiProvider = lingvanexApiProvider;
    this.responseHandlerProvider = responseHandlerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public LingvanexTranslateHandler get() {
    // Each call asks all three providers again and hands their results to the module.
    return provideLingvanexTranslateHandler(lingvanexApiProvider.get(), responseHandlerProvider.get(), contextProvider.get());
  }

  public static LingvanexTranslateHandlerModule_ProvideLingvanexTranslateHandlerFactory create(
      Provider<LingvanexApi> lingvanexApiProvider,
      Provider<ResponseHandler> responseHandlerProvider, Provider<Context> contextProvider) {
    return new LingvanexTranslateHandlerModule_ProvideLingvanexTranslateHandlerFactory(lingvanexApiProvider, responseHandlerProvider, contextProvider);
  }

  public static LingvanexTranslateHandler provideLingvanexTranslateHandler(
      LingvanexApi lingvanexApi, ResponseHandler responseHandler, Context context) {
    // The module method is non-null by contract, so a null result throws NullPointerException with
    // this message before it can reach injected code.
    return Preconditions.checkNotNull(LingvanexTranslateHandlerModule.INSTANCE.provideLingvanexTranslateHandler(lingvanexApi, responseHandler, context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
