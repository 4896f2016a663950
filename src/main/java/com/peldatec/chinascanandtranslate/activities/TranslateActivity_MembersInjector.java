/*
 * Sets TranslateActivity's translateCoroutinesToInterfaceCallback and allLanguagesList fields
 * through Dagger. A Provider is kept for each dependency, and injectMembers takes one value from
 * each provider and assigns it through the static helpers, the callback first and the language
 * list second. The static helpers can also be called directly with a value already at hand. They
 * write the activity's fields directly, so those fields must stay visible to this package.
 */
package com.peldatec.chinascanandtranslate.activities;

import com.peldatec.chinascanandtranslate.structures.AllLanguagesList;
import com.peldatec.chinascanandtranslate.utils.translate.TranslateCoroutinesToInterfaceCallback;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TranslateActivity_MembersInjector implements MembersInjector<TranslateActivity> {
  private final Provider<TranslateCoroutinesToInterfaceCallback> translateCoroutinesToInterfaceCallbackProvider;

  private final Provider<AllLanguagesList> allLanguagesListProvider;

  public TranslateActivity_MembersInjector(
      Provider<TranslateCoroutinesToInterfaceCallback> translateCoroutinesToInterfaceCallbackProvider,
      Provider<AllLanguagesList> allLanguagesListProvider) {
    this.translateCoroutinesToInterfaceCallbackProvider = translateCoroutinesToInterfaceCallbackProvider;
    this.allLanguagesListProvider = allLanguagesListProvider;
  }

  // Factory that only wraps the constructor, with the same two providers.
  public static MembersInjector<TranslateActivity> create(
      Provider<TranslateCoroutinesToInterfaceCallback> translateCoroutinesToInterfaceCallbackProvider,
      Provider<AllLanguagesList> allLanguagesListProvider) {
    return new TranslateActivity_MembersInjector(translateCoroutinesToInterfaceCallbackProvider, allLanguagesListProvider);
  }

  @Override
  public void injectMembers(TranslateActivity instance) {
    // Each injection asks the provider again, so whether instances are shared depends on how the
    // provider is scoped.
    injectTranslateCoroutinesToInterfaceCallback(instance, translateCoroutinesToInterfaceCallbackProvider.get());
    injectAllLanguagesList(instance, allLanguagesListProvider.get());
  }

  public static void injectTranslateCoroutinesToInterfaceCallback(TranslateActivity instance,
      TranslateCoroutinesToInterfaceCallback translateCoroutinesToInterfaceCallback) {
    instance.translateCoroutinesToInterfaceCallback = translateCoroutinesToInterfaceCallback;
  }

  public static void injectAllLanguagesList(TranslateActivity instance,
      AllLanguagesList allLanguagesList) {
    instance.allLanguagesList = allLanguagesList;
  }
}
