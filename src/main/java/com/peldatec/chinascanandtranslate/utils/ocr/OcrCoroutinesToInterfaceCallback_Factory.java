/*
 * Creates OcrCoroutinesToInterfaceCallback objects around an OcrRepository taken from a single
 * provider. get resolves that provider on every call and forwards to newInstance, which can also
 * be called directly with a repository already in hand.
 */
package com.peldatec.chinascanandtranslate.utils.ocr;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OcrCoroutinesToInterfaceCallback_Factory implements Factory<OcrCoroutinesToInterfaceCallback> {
  private final Provider<OcrRepository> ocrRepositoryProvider;

  public OcrCoroutinesToInterfaceCallback_Factory(Provider<OcrRepository> ocrRepositoryProvider) {
    this.ocrRepositoryProvider = ocrRepositoryProvider;
  }

  @Override
  public OcrCoroutinesToInterfaceCallback get() {
    // Each call builds a new callback object around whatever repository the provider returns.
    return newInstance(ocrRepositoryProvider.get());
  }

  public static OcrCoroutinesToInterfaceCallback_Factory create(
      Provider<OcrRepository> ocrRepositoryProvider) {
    return new OcrCoroutinesToInterfaceCallback_Factory(ocrRepositoryProvider);
  }

  public static OcrCoroutinesToInterfaceCallback newInstance(OcrRepository ocrRepository) {
    return new OcrCoroutinesToInterfaceCallback(ocrRepository);
  }
}
