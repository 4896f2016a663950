/*
 * A File that reports its last-modified time as its sort date, so files can be ordered alongside
 * other SortInterface items.
 */
package com.peldatec.chinascanandtranslate.utils;

import com.peldatec.chinascanandtranslate.interfaces.SortInterface;

import java.io.File;

public class CustomFile extends File implements SortInterface {

    public CustomFile(String file) {
        super(file);
    }

    @Override
    public long getDate() {
        return lastModified();
    }
}
