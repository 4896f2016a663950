/*
 * Fills the injected languageListAdapter field of an existing LanguageListView. injectMembers
 * pulls an adapter from the provider on each call and hands it to the static
 * injectLanguageListAdapter, which the factory also calls directly with its own provided adapter.
 */
package com.peldatec.chinascanandtranslate.customview;

import com.peldatec.chinascanandtranslate.adapters.LanguageListAdapter;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LanguageListView_MembersInjector implements MembersInjector<LanguageListView> {
  private final Provider<LanguageListAdapter> languageListAdapterProvider;

  public LanguageListView_MembersInjector(
      Provider<LanguageListAdapter> languageListAdapterProvider) {
    this.languageListAdapterProvider = languageListAdapterProvider;
  }

  public static MembersInjector<LanguageListView> create(
      Provider<LanguageListAdapter> languageListAdapterProvider) {
    return new LanguageListView_MembersInjector(languageListAdapterProvider);
  }

  @Override
  public void injectMembers(LanguageListView instance) {
    injectLanguageListAdapter(instance, languageListAdapterProvider.get());
  }

  public static void injectLanguageListAdapter(LanguageListView instance,
      LanguageListAdapter languageListAdapter) {
    // Writes the field directly, so the field must stay non-private and visible from this package.
    instance.languageListAdapter = languageListAdapter;
  }
}
