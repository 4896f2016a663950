/*
 * Callbacks from a language bar: languages changed, bar tapped, and the language list closing or
 * opening.
 */
package com.peldatec.chinascanandtranslate.interfaces;

public interface LanguageBarInterface {
    //языки могли измениться
    void onLanguagesChanged();
    void onLanguageBarClick();

    void onLanguagesListClosed();
    void onLanguagesListOpened();
}
