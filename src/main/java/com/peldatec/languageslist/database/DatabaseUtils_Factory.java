/*
 * Creates DatabaseUtils objects for dependency injection: get() takes a LanguageInfoDAO and a
 * Context from two providers and hands them to newInstance, which calls the constructor with the
 * DAO first.
 */
package com.peldatec.languageslist.database;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DatabaseUtils_Factory implements Factory<DatabaseUtils> {
  private final Provider<LanguageInfoDAO> languageInfoDAOProvider;

  private final Provider<Context> contextProvider;

  public DatabaseUtils_Factory(Provider<LanguageInfoDAO> languageInfoDAOProvider,
      Provider<Context> contextProvider) {
    this.languageInfoDAOProvider = languageInfoDAOProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DatabaseUtils get() {
    // Nothing is cached here, so each get() builds a new DatabaseUtils from whatever the two
    // providers return at that moment.
    return newInstance(languageInfoDAOProvider.get(), contextProvider.get());
  }

  public static DatabaseUtils_Factory create(Provider<LanguageInfoDAO> languageInfoDAOProvider,
      Provider<Context> contextProvider) {
    return new DatabaseUtils_Factory(languageInfoDAOProvider, contextProvider);
  }

  public static DatabaseUtils newInstance(LanguageInfoDAO languageInfoDAO, Context context) {
    return new DatabaseUtils(languageInfoDAO, context);
  }
}
