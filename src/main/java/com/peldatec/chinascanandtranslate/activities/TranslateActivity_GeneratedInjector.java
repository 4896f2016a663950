/*
 * Declares the method that injects dependencies into TranslateActivity.
 */
package com.peldatec.chinascanandtranslate.activities;

public interface TranslateActivity_GeneratedInjector {
  void injectTranslateActivity(TranslateActivity translateActivity);
}
