/*
 * Callbacks for finished text recognition, with its result, and for a finished translation.
 */
package com.peldatec.chinascanandtranslate.interfaces;

public interface TranslateAndRecognitionInterface {
    void recognizeCompleted(String result);
    void translationCompleted(boolean newTranslation);
}
