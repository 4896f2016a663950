/*
 * Supplies OcrHandler instances by wrapping whatever AcsOcrHandler the stored provider yields.
 * newInstance also lets callers skip the provider and pass a handler directly.
 */
package com.peldatec.chinascanandtranslate.utils.language.ocr;

import com.peldatec.chinascanandtranslate.utils.language.ocr.acs.AcsOcrHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OcrHandler_Factory implements Factory<OcrHandler> {
  private final Provider<AcsOcrHandler> acsOcrHandlerProvider;

  public OcrHandler_Factory(Provider<AcsOcrHandler> acsOcrHandlerProvider) {
    this.acsOcrHandlerProvider = acsOcrHandlerProvider;
  }

  @Override
  public OcrHandler get() {
    // A new OcrHandler is built on every call, even if the provider returns the same AcsOcrHandler
    // each time.
    return newInstance(acsOcrHandlerProvider.get());
  }

  public static OcrHandler_Factory create(Provider<AcsOcrHandler> acsOcrHandlerProvider) {
    return new OcrHandler_Factory(acsOcrHandlerProvider);
  }

  public static OcrHandler newInstance(AcsOcrHandler acsOcrHandler) {
    return new OcrHandler(acsOcrHandler);
  }
}
