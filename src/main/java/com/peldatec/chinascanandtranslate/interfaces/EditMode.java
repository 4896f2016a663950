/*
 * Lets a list adapter query and open its owner's edit mode and get a Context.
 */
package com.peldatec.chinascanandtranslate.interfaces;

import android.content.Context;

public interface EditMode {
    boolean editMode();
    void openEditMode();
    Context getContext();
}
