/*
 * A scan entry for a single file, known only by name.
 */
package com.peldatec.chinascanandtranslate.adapterItems;

public class ScanTextElementScanFileItem extends ScanTextElementScanItem {

    public ScanTextElementScanFileItem(String name) {
        super(name);
    }

}
