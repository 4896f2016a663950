/*
 * Builds OcrRepository objects from an Android Context and a LanguagesRepository, each taken from
 * its own provider. The constructor and create only store the providers. get resolves both,
 * context first, then passes them to newInstance.
 */
package com.peldatec.chinascanandtranslate.utils.ocr;

import android.content.Context;

import com.peldatec.chinascanandtranslate.utils.language.LanguagesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OcrRepository_Factory implements Factory<OcrRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<LanguagesRepository> languagesRepositoryProvider;

  public OcrRepository_Factory(Provider<Context> contextProvider,
      Provider<LanguagesRepository> languagesRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.languagesRepositoryProvider = languagesRepositoryProvider;
  }

  @Override
  public OcrRepository get() {
    // A new OcrRepository is made on every call. Which Context it receives, and whether the
    // languages repository is shared, are decided entirely by the two providers.
    return newInstance(contextProvider.get(), languagesRepositoryProvider.get());
  }

  public static OcrRepository_Factory create(Provider<Context> contextProvider,
      Provider<LanguagesRepository> languagesRepositoryProvider) {
    return new OcrRepository_Factory(contextProvider, languagesRepositoryProvider);
  }

  public static OcrRepository newInstance(Context context,
      LanguagesRepository languagesRepository) {
    return new OcrRepository(context, languagesRepository);
  }
}
