/*
 * Builds LanguagesRepository objects for Dagger's dependency graph from three providers, one each
 * for the OCR handler, the translate handler and the languages database. The constructor and
 * create only store the providers, so nothing is resolved until get runs. get then asks each
 * provider for a value and passes the three values to newInstance.
 */
package com.peldatec.chinascanandtranslate.utils.language;

import com.peldatec.chinascanandtranslate.utils.language.translate.TranslateHandler;

import com.peldatec.chinascanandtranslate.utils.language.ocr.OcrHandler;
import com.peldatec.languageslist.database.DatabaseUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanguagesRepository_Factory implements Factory<LanguagesRepository> {
  private final Provider<OcrHandler> ocrHandlerProvider;

  private final Provider<TranslateHandler> translateHandlerProvider;

  private final Provider<DatabaseUtils> languagesDatabaseProvider;

  public LanguagesRepository_Factory(Provider<OcrHandler> ocrHandlerProvider,
      Provider<TranslateHandler> translateHandlerProvider,
      Provider<DatabaseUtils> languagesDatabaseProvider) {
    this.ocrHandlerProvider = ocrHandlerProvider;
    this.translateHandlerProvider = translateHandlerProvider;
    this.languagesDatabaseProvider = languagesDatabaseProvider;
  }

  @Override
  public LanguagesRepository get() {
    // Each call asks all three providers afresh and builds a new repository, so whether instances
    // are shared depends only on what the providers return. Providers are queried in
    // constructor-argument order: OCR, then translate, then database.
    return newInstance(ocrHandlerProvider.get(), translateHandlerProvider.get(), languagesDatabaseProvider.get());
  }

  public static LanguagesRepository_Factory create(Provider<OcrHandler> ocrHandlerProvider,
      Provider<TranslateHandler> translateHandlerProvider,
      Provider<DatabaseUtils> languagesDatabaseProvider) {
    return new LanguagesRepository_Factory(ocrHandlerProvider, translateHandlerProvider, languagesDatabaseProvider);
  }

  public static LanguagesRepository newInstance(OcrHandler ocrHandler,
      TranslateHandler translateHandler, DatabaseUtils languagesDatabase) {
    return new LanguagesRepository(ocrHandler, translateHandler, languagesDatabase);
  }
}
