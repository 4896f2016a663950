/*
 * Supplies LanguageListAdapter instances to Dagger: get() asks both providers for their current
 * values and passes them to the adapter's constructor, so each get() builds a new adapter.
 */
package com.peldatec.chinascanandtranslate.adapters;

import android.content.Context;

import com.peldatec.chinascanandtranslate.structures.AllLanguagesList;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanguageListAdapter_Factory implements Factory<LanguageListAdapter> {
  private final Provider<Context> contextProvider;

  private final Provider<AllLanguagesList> allLanguagesListProvider;

  public LanguageListAdapter_Factory(Provider<Context> contextProvider,
      Provider<AllLanguagesList> allLanguagesListProvider) {
    this.contextProvider = contextProvider;
    this.allLanguagesListProvider = allLanguagesListProvider;
  }

  @Override
  public LanguageListAdapter get() {
    return newInstance(contextProvider.get(), allLanguagesListProvider.get());
  }

  public static LanguageListAdapter_Factory create(Provider<Context> contextProvider,
      Provider<AllLanguagesList> allLanguagesListProvider) {
    return new LanguageListAdapter_Factory(contextProvider, allLanguagesListProvider);
  }

  /**
   * Builds an adapter directly from ready values, without going through providers.
   */
  public static LanguageListAdapter newInstance(Context context,
      AllLanguagesList allLanguagesList) {
    return new LanguageListAdapter(context, allLanguagesList);
  }
}
