/*
 * Reply of the translate call; every field is nullable, so absent keys become null.
 */
package com.peldatec.chinascanandtranslate.utils.language.translate.lingvanex

data class LingvanexNetworkResponse(
    val err: String?,
    val result: String?,
    val cacheUse: Int?,
    val source: String?,
    val from: String?
)
