/*
 * Gives access to an item's date as a long value.
 */
package com.peldatec.chinascanandtranslate.interfaces;

public interface SortInterface {
    long getDate();
}
