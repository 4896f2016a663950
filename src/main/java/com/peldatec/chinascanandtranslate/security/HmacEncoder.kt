package com.peldatec.chinascanandtranslate.security

import android.content.Context
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject

/**
 * Digits indexed by nibble value 0 to 15, so hex output is lowercase.
 */
private const val HEX_ARRAY = "0123456789abcdef"
private const val HMAC_ALGORITHM = "HmacSHA256"

/**
 * Signs request bodies with the key that native-lib keeps.
 */
class HmacEncoder @Inject constructor(private val context: Context) {

    /**
     * Returns null when the key or the algorithm is not available.
     */
    fun encryptToHmac(data: String): String? = try {
        hmacToHex(data, stringFromJNI(context))
    } catch (e: Exception) {
        null
    }

    private external fun stringFromJNI(context: Context): String

    companion object {
        init {
            System.loadLibrary("native-lib")
        }
    }
}

/**
 * HmacSHA256 of data under key, in lowercase hex.
 */
fun hmacToHex(data: String, key: String): String {
    val mac = Mac.getInstance(HMAC_ALGORITHM)
    mac.init(SecretKeySpec(key.toByteArray(), HMAC_ALGORITHM))
    val hex = StringBuilder()
    for (byte in mac.doFinal(data.toByteArray())) {
        hex.append(HEX_ARRAY[byte.toInt() shr 4 and 0xF]).append(HEX_ARRAY[byte.toInt() and 0xF])
    }
    return hex.toString()
}
