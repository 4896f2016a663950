/*
 * Callback contract with three no-argument methods, one per alert action.
 */
package com.peldatec.chinascanandtranslate.utils.ads.interfaces;

public interface GDPRAlertInterface {
    void onClickOkButton();
    void onClickAdFreeButton();
    void onCloseGDPR();
}
