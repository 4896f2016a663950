/*
 * Room entity, one languageinfodb row per language; name and icon are stored as strings, unlike
 * LanguageInfoApp's Int fields.
 */
package com.peldatec.languageslist.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class LanguageInfoDB(
    @PrimaryKey(autoGenerate = true) val dbId: Int,
    val iso_639_2: String,
    val iso_639_1: String,
    val isGoogleOcr: Boolean,
    val offlineFirebaseCode: String?,
    val huaweiCode: String?,
    val fullCode: String,
    val nameRes: String,
    val id: Int,
    val iconRes: String,
)
