/*
 * Entry point through which a component injects a LanguageListView's fields.
 */
package com.peldatec.chinascanandtranslate.customview;

public interface LanguageListView_GeneratedInjector {
  void injectLanguageListView(LanguageListView languageListView);
}
