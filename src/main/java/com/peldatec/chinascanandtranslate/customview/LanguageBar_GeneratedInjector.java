/*
 * Declares the injection entry point for filling a LanguageBar's injected fields.
 */
package com.peldatec.chinascanandtranslate.customview;

public interface LanguageBar_GeneratedInjector {
    void injectLanguageBar(LanguageBar languageBar);
}
