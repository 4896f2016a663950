package com.peldatec.chinascanandtranslate.security

/**
 * Digits indexed by nibble value 0 to 15, so hex output is lowercase.
 */
private const val HEX_ARRAY = "0123456789abcdef"
private const val HMAC_ALGORITHM = "HmacSHA256"
