/*
 * A folder entry known only by its name and a caller-supplied time, which getDate returns as its
 * sort key.
 */
package com.peldatec.chinascanandtranslate.utils;

import com.peldatec.chinascanandtranslate.interfaces.SortInterface;

public class CustomFolder implements SortInterface {

    public String name;
    public long time;


    public CustomFolder(String name, long time) {
        this.name = name;
        this.time = time;
    }

    @Override
    public long getDate() {
        return time;
    }
}
