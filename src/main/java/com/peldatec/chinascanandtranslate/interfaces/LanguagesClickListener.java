/*
 * Reports a tap on a language list entry by its position.
 */
package com.peldatec.chinascanandtranslate.interfaces;

public interface LanguagesClickListener {
    void click(int position);
}
