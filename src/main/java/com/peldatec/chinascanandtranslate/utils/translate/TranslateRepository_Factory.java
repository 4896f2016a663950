/*
 * Supplies TranslateRepository objects through Dagger's Factory interface by pulling a Context and
 * a LanguagesRepository from two providers and passing both to the constructor. The static create
 * and newInstance methods let callers build either the factory or a repository directly, without
 * calling get().
 */
package com.peldatec.chinascanandtranslate.utils.translate;

import android.content.Context;

import com.peldatec.chinascanandtranslate.utils.language.LanguagesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TranslateRepository_Factory implements Factory<TranslateRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<LanguagesRepository> languagesRepositoryProvider;

  public TranslateRepository_Factory(Provider<Context> contextProvider,
      Provider<LanguagesRepository> languagesRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.languagesRepositoryProvider = languagesRepositoryProvider;
  }

  @Override
  public TranslateRepository get() {
    // Both providers are asked on every call, Context first and then LanguagesRepository, and a
    // new repository is built each time.
    return newInstance(contextProvider.get(), languagesRepositoryProvider.get());
  }

  public static TranslateRepository_Factory create(Provider<Context> contextProvider,
      Provider<LanguagesRepository> languagesRepositoryProvider) {
    return new TranslateRepository_Factory(contextProvider, languagesRepositoryProvider);
  }

  public static TranslateRepository newInstance(Context context,
      LanguagesRepository languagesRepository) {
    return new TranslateRepository(context, languagesRepository);
  }
}
