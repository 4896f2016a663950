/*
 * Builds LanguageListView instances for Dagger. get() constructs the view from the context
 * provider, then sets its languageListAdapter field through LanguageListView_MembersInjector with
 * an adapter from the second provider. Each get() call asks both providers again, so whether
 * objects are shared depends on the providers passed in.
 */
package com.peldatec.chinascanandtranslate.customview;

import android.content.Context;

import com.peldatec.chinascanandtranslate.adapters.LanguageListAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked"
})
public final class LanguageListView_Factory implements Factory<LanguageListView> {
  private final Provider<Context> contextProvider;

  private final Provider<LanguageListAdapter> languageListAdapterProvider;

  public LanguageListView_Factory(Provider<Context> contextProvider,
      Provider<LanguageListAdapter> languageListAdapterProvider) {
    this.contextProvider = contextProvider;
    this.languageListAdapterProvider = languageListAdapterProvider;
  }

  @Override
  public LanguageListView get() {
    // The view's Hilt base injects an adapter in the constructor; the members injector then
    // replaces it with another one, so LanguageListView shows the adapter only in init.
    LanguageListView instance = newInstance(contextProvider.get());
    LanguageListView_MembersInjector.injectLanguageListAdapter(instance, languageListAdapterProvider.get());
    return instance;
  }

  public static LanguageListView_Factory create(Provider<Context> contextProvider,
      Provider<LanguageListAdapter> languageListAdapterProvider) {
    return new LanguageListView_Factory(contextProvider, languageListAdapterProvider);
  }

  // Creates the view without field injection, so a caller using this directly must set
  // languageListAdapter itself, as get() does.
  public static LanguageListView newInstance(Context context) {
    return new LanguageListView(context);
  }
}
