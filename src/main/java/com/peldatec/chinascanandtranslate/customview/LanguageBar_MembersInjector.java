/*
 * Fills a LanguageBar's two injected fields from providers. create builds an instance from the two
 * providers, and injectMembers takes one value from each provider and assigns it through the
 * static setters. The static setters can also be called directly for a single field.
 */
package com.peldatec.chinascanandtranslate.customview;

import com.peldatec.chinascanandtranslate.structures.AllLanguagesList;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanguageBar_MembersInjector implements MembersInjector<LanguageBar> {
    private final Provider<AllLanguagesList> allLanguagesListProvider;
    private final Provider<LanguageListView> languageListViewProvider;

    public LanguageBar_MembersInjector(Provider<AllLanguagesList> allLanguagesListProvider, Provider<LanguageListView> languageListViewProvider) {
        this.allLanguagesListProvider = allLanguagesListProvider;
        this.languageListViewProvider = languageListViewProvider;
    }

    public static MembersInjector<LanguageBar> create(Provider<AllLanguagesList> allLanguagesListProvider, Provider<LanguageListView> languageListViewProvider) {
        return new LanguageBar_MembersInjector(allLanguagesListProvider, languageListViewProvider);
    }

    @Override
    public void injectMembers(LanguageBar instance) {
        // Each call takes a value from the provider at injection time. allLanguagesList is
        // assigned before languageListView.
        injectAllLanguagesList(instance, allLanguagesListProvider.get());
        injectLanguageListView(instance, languageListViewProvider.get());
    }

    public static void injectAllLanguagesList(LanguageBar instance, AllLanguagesList allLanguagesList) {
        // Writes the package-visible field directly, so this class must stay in the same package
        // as LanguageBar.
        instance.allLanguagesList = allLanguagesList;
    }

    public static void injectLanguageListView(LanguageBar instance, LanguageListView languageListView) {
        instance.languageListView = languageListView;
    }
}
