/*
 * A scan entry for a folder, holding its name and the given files, possibly an empty array.
 */
package com.peldatec.chinascanandtranslate.adapterItems;

import java.io.File;

public class ScanTextElementScanFolderItem extends ScanTextElementScanItem {
    public File[] files;

    public ScanTextElementScanFolderItem(String name, File... files) {
        super(name);
        this.files = files;
    }

}
