/*
 * Callback contract receiving one result code, matching a RESPONSE constant declared here.
 */
package com.peldatec.chinascanandtranslate.utils.ads.interfaces;

public interface RewardedVideoInterface {
    int RESPONSE_OK = 0;
    int RESPONSE_ERROR = 1;
    int RESPONSE_NO_INTERNET = 2;
    void rewardedVideoResponse(int responseType);
}
