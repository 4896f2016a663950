/*
 * Loads every language row from DatabaseUtils once, sorts it by name, and answers lookups by id,
 * by list position or by locale code and country. Position methods index that sorted order, so
 * positions match an alphabetical list.
 */
package com.peldatec.chinascanandtranslate.structures

import com.peldatec.languageslist.database.DatabaseUtils
import com.peldatec.languageslist.database.LanguageInfoApp
import javax.inject.Inject

class AllLanguagesList @Inject constructor(databaseUtils: DatabaseUtils) {

    private val allLanguagesList: List<LanguageInfoApp> =
        databaseUtils.getAll().sortedBy { it.name }

    fun getLanguageID(code: String, country: String): Int {

        // Tries both parts of fullCode first, e.g. "pt" and "BR" against "pt_BR", then the ISO
        // 639-1 code alone, then English; the last match in name order wins.
        val result = allLanguagesList
            .lastOrNull { it.fullCode.split("_")[0] == code && it.fullCode.split("_")[1] == country }
            ?.id
            ?: allLanguagesList.lastOrNull { it.iso_639_1 == code }?.id

        return result ?: getEnglishId()
    }

    fun getEnglishId(): Int = allLanguagesList.lastOrNull { it.fullCode == "en_GB" }!!.id

    fun getLanguageId(position: Int): Int = allLanguagesList[position].id

    fun getLanguageISO_639_1(id: Int): String = getLanguageInfo(id).iso_639_1

    fun getLanguageIcon(id: Int): Int = getLanguageInfo(id).icon

    fun getLanguageISO_639_2(id: Int): String = getLanguageInfo(id).iso_639_2

    fun isGoogleOcr(id: Int): Boolean = getLanguageInfo(id).isGoogleOcr

    fun getName(id: Int): String = getLanguageInfo(id).name

    fun getLanguageCount(): Int = allLanguagesList.size

    fun getLanguagePosition(id: Int): Int = allLanguagesList.indexOf(getLanguageInfo(id))

    fun getLanguageInfo(id: Int): LanguageInfoApp {
        // Throws if no row has this id.
        return allLanguagesList.lastOrNull { it.id == id }!!
    }
}
