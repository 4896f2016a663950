/*
 * Empty common supertype so one list can hold headers, banners and element entries.
 */
package com.peldatec.chinascanandtranslate.adapterItems;

public abstract class ScanTextItem {
}
