/*
 * Holds one language's codes, display name, icon and a mutable selection flag, outside the
 * database layer.
 */
package com.peldatec.languageslist.database

data class LanguageInfoApp(
    val iso_639_1: String,
    val iso_639_2: String,
    val isGoogleOcr: Boolean,
    val offlineFirebaseCode: String?,
    val huaweiCode: String?,
    val fullCode: String,
    val name: String,
    val id: Int,
    val icon: Int,
    var isSelected: Boolean,
)
