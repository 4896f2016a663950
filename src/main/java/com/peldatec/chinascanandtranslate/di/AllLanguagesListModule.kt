/*
 * Supplies an AllLanguagesList built over the injected DatabaseUtils; the provider has no scope,
 * so each injection gets a new list.
 */
package com.peldatec.chinascanandtranslate.di

import com.peldatec.chinascanandtranslate.structures.AllLanguagesList
import com.peldatec.languageslist.database.DatabaseUtils

import dagger.Module
import dagger.Provides

@Module
object AllLanguagesListModule {

    @Provides
    fun providesAllLangList(
        databaseUtils: DatabaseUtils
    ) : AllLanguagesList {
        return AllLanguagesList(databaseUtils)
    }

}
