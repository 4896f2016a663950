/*
 * Turns stored language rows into LanguageInfoApp values by resolving their name and icon resource
 * names, through the app's resources, to a localized string and a drawable id. getAll also hides
 * rows whose name has no string resource.
 */
package com.peldatec.languageslist.database

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class DatabaseUtils @Inject constructor(
   private val languageInfoDAO: LanguageInfoDAO,
   @ApplicationContext private val context: Context
) {

    /**
     * For example, a row whose nameRes has no matching string gets name "" and is dropped here,
     * though getLanguageById still returns it.
     */
    fun getAll(): List<LanguageInfoApp> {
        return languageInfoDAO.getAll()
            .filterNotNull()
            .map { toLanguageInfoApp(it) }
            .filter { it.name != "" }
    }

    fun getLanguageById(id: Int): LanguageInfoApp {
        return toLanguageInfoApp(languageInfoDAO.getLanguageById(id))
    }

    private fun toLanguageInfoApp(languageInfoDB: LanguageInfoDB): LanguageInfoApp {
        return LanguageInfoApp(
            languageInfoDB.iso_639_1,
            languageInfoDB.iso_639_2,
            languageInfoDB.isGoogleOcr,
            languageInfoDB.offlineFirebaseCode,
            languageInfoDB.huaweiCode,
            languageInfoDB.fullCode,
            getAppString(languageInfoDB.nameRes),
            languageInfoDB.id,
            toDrawableRes(languageInfoDB.iconRes),
            false
        )
    }

    /**
     * Returns 0 when no drawable has that name, and the 0 is passed on unchanged.
     */
    private fun toDrawableRes(iconRes: String): Int {
        val packageName = context.packageName
        return context.resources.getIdentifier("$packageName:drawable/$iconRes", "drawable", packageName)
    }

    private fun getAppString(nameRes: String): String {
        val packageName = context.packageName
        val id = context.resources.getIdentifier(
            "$packageName:string/$nameRes",
            "string",
            packageName
        )

        // getIdentifier yields 0 for a missing name, which becomes the empty name that getAll
        // filters on.
        return if (id > 0) {
            context.getString(id)
        } else {
            ""
        }
    }
}
