/*
 * Callback contract whose single method receives a forceChange flag.
 */
package com.peldatec.chinascanandtranslate.utils.ads.interfaces;

public interface AdsInterface {
    void adWasInitializedOrRemoved(boolean forceChange);
}
