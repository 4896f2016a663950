/*
 * Base for selectable list entries: a display name plus isSelected, initially false.
 */
package com.peldatec.chinascanandtranslate.adapterItems;

public abstract class ScanTextElementItem extends ScanTextItem {
    public String name;
    public boolean isSelected = false;

    ScanTextElementItem(String name) {
        this.name = name;
    }
}
