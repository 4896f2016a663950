/*
 * Header row carrying a title and a count, both stored exactly as given.
 */
package com.peldatec.chinascanandtranslate.adapterItems;

public class ScanTextHeaderItem extends ScanTextItem {
    public String name;
    public int count;

    public ScanTextHeaderItem(String name, int count) {
        this.count = count;
        this.name = name;
    }

}
