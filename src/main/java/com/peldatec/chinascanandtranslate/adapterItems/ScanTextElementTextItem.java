/*
 * A text entry pairing its display name with the TranslateInfo it stands for; both are stored as
 * given.
 */
package com.peldatec.chinascanandtranslate.adapterItems;

import com.peldatec.chinascanandtranslate.structures.TranslateInfo;

public class ScanTextElementTextItem extends ScanTextElementItem {

    public TranslateInfo info;

    public ScanTextElementTextItem(String name, TranslateInfo info) {
        super(name);
        this.info = info;
    }
}
