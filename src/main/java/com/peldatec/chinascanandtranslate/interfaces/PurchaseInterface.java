/*
 * Reports a purchase outcome as three flags plus a response code.
 */
package com.peldatec.chinascanandtranslate.interfaces;

public interface PurchaseInterface {

    void onPurchaseResult(boolean purchase_canceled, boolean pending_purchase, boolean purchased, int responseCode);
}
