/*
 * Common base for scan entries, setting them apart from text entries; it adds only a constructor.
 */
package com.peldatec.chinascanandtranslate.adapterItems;

public abstract class ScanTextElementScanItem extends ScanTextElementItem {
    ScanTextElementScanItem(String name) {
        super(name);
    }
}
