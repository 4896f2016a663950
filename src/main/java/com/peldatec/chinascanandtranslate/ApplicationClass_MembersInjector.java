/*
 * Dagger's field injector for ApplicationClass: it holds a Provider and, on injectMembers, assigns
 * one AllLanguagesList from it to the application's allLanguagesList field.
 */
package com.peldatec.chinascanandtranslate;

import com.peldatec.chinascanandtranslate.structures.AllLanguagesList;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApplicationClass_MembersInjector implements MembersInjector<ApplicationClass> {
  private final Provider<AllLanguagesList> allLanguagesListProvider;

  public ApplicationClass_MembersInjector(Provider<AllLanguagesList> allLanguagesListProvider) {
    this.allLanguagesListProvider = allLanguagesListProvider;
  }

  public static MembersInjector<ApplicationClass> create(
      Provider<AllLanguagesList> allLanguagesListProvider) {
    return new ApplicationClass_MembersInjector(allLanguagesListProvider);
  }

  @Override
  public void injectMembers(ApplicationClass instance) {
    // Calls get() once per injection; whether that returns a shared instance depends on the
    // binding's scope.
    injectAllLanguagesList(instance, allLanguagesListProvider.get());
  }

  public static void injectAllLanguagesList(ApplicationClass instance,
      AllLanguagesList allLanguagesList) {
    // The direct field write works because the field is package-private and this class is in the
    // same package.
    instance.allLanguagesList = allLanguagesList;
  }
}
