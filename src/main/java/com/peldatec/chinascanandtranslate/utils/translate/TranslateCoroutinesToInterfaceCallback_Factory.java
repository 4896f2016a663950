/*
 * Builds TranslateCoroutinesToInterfaceCallback objects for dependency injection, taking the
 * TranslateRepository from a Provider at each get() call, so how long a repository lives is
 * decided by that provider.
 */
package com.peldatec.chinascanandtranslate.utils.translate;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TranslateCoroutinesToInterfaceCallback_Factory implements Factory<TranslateCoroutinesToInterfaceCallback> {
  private final Provider<TranslateRepository> translateRepositoryProvider;

  public TranslateCoroutinesToInterfaceCallback_Factory(
      Provider<TranslateRepository> translateRepositoryProvider) {
    this.translateRepositoryProvider = translateRepositoryProvider;
  }

  @Override
  public TranslateCoroutinesToInterfaceCallback get() {
    // Each call asks the provider again and builds a new callback object, since this factory keeps
    // no instance of its own.
    return newInstance(translateRepositoryProvider.get());
  }

  public static TranslateCoroutinesToInterfaceCallback_Factory create(
      Provider<TranslateRepository> translateRepositoryProvider) {
    return new TranslateCoroutinesToInterfaceCallback_Factory(translateRepositoryProvider);
  }

  public static TranslateCoroutinesToInterfaceCallback newInstance(
      TranslateRepository translateRepository) {
    return new TranslateCoroutinesToInterfaceCallback(translateRepository);
  }
}
