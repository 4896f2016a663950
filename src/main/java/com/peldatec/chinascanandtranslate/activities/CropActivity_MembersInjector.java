/*
 * Member injector for CropActivity: it holds one Provider per injected field and, in
 * injectMembers, takes a value from each and assigns it straight to the activity's package-private
 * field. The static create and per-field inject methods let callers build the injector or set a
 * single field.
 */
package com.peldatec.chinascanandtranslate.activities;

import com.peldatec.chinascanandtranslate.structures.AllLanguagesList;
import com.peldatec.chinascanandtranslate.utils.ocr.OcrCoroutinesToInterfaceCallback;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CropActivity_MembersInjector implements MembersInjector<CropActivity> {
  private final Provider<OcrCoroutinesToInterfaceCallback> ocrCoroutinesToInterfaceCallbackProvider;

  private final Provider<AllLanguagesList> allLanguagesListProvider;

  public CropActivity_MembersInjector(
      Provider<OcrCoroutinesToInterfaceCallback> ocrCoroutinesToInterfaceCallbackProvider,
      Provider<AllLanguagesList> allLanguagesListProvider) {
    this.ocrCoroutinesToInterfaceCallbackProvider = ocrCoroutinesToInterfaceCallbackProvider;
    this.allLanguagesListProvider = allLanguagesListProvider;
  }

  public static MembersInjector<CropActivity> create(
      Provider<OcrCoroutinesToInterfaceCallback> ocrCoroutinesToInterfaceCallbackProvider,
      Provider<AllLanguagesList> allLanguagesListProvider) {
    return new CropActivity_MembersInjector(ocrCoroutinesToInterfaceCallbackProvider, allLanguagesListProvider);
  }

  @Override
  public void injectMembers(CropActivity instance) {
    // The OCR helper is set first, then the language list. Each Provider.get() runs once per
    // injection, so whether instances are shared depends on the provider's scope.
    injectOcrCoroutinesToInterfaceCallback(instance, ocrCoroutinesToInterfaceCallbackProvider.get());
    injectAllLanguagesList(instance, allLanguagesListProvider.get());
  }

  /**
   * Writes the field directly, which is why the activity's injected fields cannot be private.
   */
  public static void injectOcrCoroutinesToInterfaceCallback(CropActivity instance,
      OcrCoroutinesToInterfaceCallback ocrCoroutinesToInterfaceCallback) {
    instance.ocrCoroutinesToInterfaceCallback = ocrCoroutinesToInterfaceCallback;
  }

  public static void injectAllLanguagesList(CropActivity instance,
      AllLanguagesList allLanguagesList) {
    instance.allLanguagesList = allLanguagesList;
  }
}
