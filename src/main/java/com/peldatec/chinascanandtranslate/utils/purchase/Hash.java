package com.peldatec.chinascanandtranslate.utils.purchase;

import com.peldatec.chinascanandtranslate.security.HmacEncoderKt;

/**
 * Signatures of the requests to the purchase servers.
 */
public class Hash {

    /**
     * HmacSHA256 of data under key, in lowercase hex.
     */
    public static String generateHmac245(String data, String key) {
        return HmacEncoderKt.hmacToHex(data, key);
    }
}
