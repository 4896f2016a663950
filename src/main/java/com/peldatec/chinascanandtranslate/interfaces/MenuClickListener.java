/*
 * Receives the id of a tapped menu item from the host.
 */
package com.peldatec.chinascanandtranslate.interfaces;

public interface MenuClickListener {
    void menuClick(int itemId);
}
