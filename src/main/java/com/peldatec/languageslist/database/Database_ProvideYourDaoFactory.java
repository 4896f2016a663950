package com.peldatec.languageslist.database;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class Database_ProvideYourDaoFactory implements Factory<LanguageInfoDAO> {
  private final Provider<AppDatabase> dbProvider;

  public Database_ProvideYourDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public LanguageInfoDAO get() {
    // The database provider is queried on each get(), so DAO identity follows the AppDatabase
    // binding.
    return provideYourDao(dbProvider.get());
  }

  public static Database_ProvideYourDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new Database_ProvideYourDaoFactory(dbProvider);
  }

  /**
   * A null DAO from the Database module throws NullPointerException here, so injected classes
   * never receive null.
   */
  public static LanguageInfoDAO provideYourDao(AppDatabase db) {
    return Preconditions.checkNotNull(Database.INSTANCE.provideYourDao(db),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
