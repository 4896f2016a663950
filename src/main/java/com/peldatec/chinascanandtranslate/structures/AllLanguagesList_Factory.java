/*
 * Supplies AllLanguagesList objects to Dagger: get() asks the stored provider for a DatabaseUtils
 * each time and hands it to newInstance, which constructs a new list. create() is the static entry
 * point that wraps a provider in this factory.
 */
package com.peldatec.chinascanandtranslate.structures;

import com.peldatec.languageslist.database.DatabaseUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class AllLanguagesList_Factory implements Factory<AllLanguagesList> {
  private final Provider<DatabaseUtils> databaseUtilsProvider;

  public AllLanguagesList_Factory(Provider<DatabaseUtils> databaseUtilsProvider) {
    this.databaseUtilsProvider = databaseUtilsProvider;
  }

  @Override
  public AllLanguagesList get() {
    return newInstance(databaseUtilsProvider.get());
  }

  public static AllLanguagesList_Factory create(Provider<DatabaseUtils> databaseUtilsProvider) {
    return new AllLanguagesList_Factory(databaseUtilsProvider);
  }

  public static AllLanguagesList newInstance(DatabaseUtils databaseUtils) {
    return new AllLanguagesList(databaseUtils);
  }
}
