package com.peldatec.languageslist.database;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class Database_ProvideYourDatabaseFactory implements Factory<AppDatabase> {
  private final Provider<Context> appProvider;

  public Database_ProvideYourDatabaseFactory(Provider<Context> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public AppDatabase get() {
    // The Context is resolved per call. This class keeps no database of its own.
    return provideYourDatabase(appProvider.get());
  }

  public static Database_ProvideYourDatabaseFactory create(Provider<Context> appProvider) {
    return new Database_ProvideYourDatabaseFactory(appProvider);
  }

  public static AppDatabase provideYourDatabase(Context app) {
    // A null database from the Database module throws NullPointerException with the message below
    // instead of being injected.
    return Preconditions.checkNotNull(Database.INSTANCE.provideYourDatabase(app),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
