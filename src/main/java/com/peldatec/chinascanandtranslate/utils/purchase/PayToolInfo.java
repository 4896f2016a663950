/*
 * Supplies one fixed header set of app identifier values that both the login and the premium-check
 * requests attach.
 */
package com.peldatec.chinascanandtranslate.utils.purchase;

import okhttp3.Headers;

public class PayToolInfo {

    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final Headers headers = Headers.of("APP_ID", APP_ID, "APP_SECRET", APP_SECRET);

}
