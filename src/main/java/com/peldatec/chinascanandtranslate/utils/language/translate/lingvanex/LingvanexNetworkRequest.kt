/*
 * Body of the translate call; platform defaults to api unless given.
 */
package com.peldatec.chinascanandtranslate.utils.language.translate.lingvanex

data class LingvanexNetworkRequest(
    val from: String,
    val to: String,
    val data: String,
    val platform: String = "api"
)
