/*
 * Creates a LanguageListAdapter from the injected Context and AllLanguagesList; being unscoped,
 * each injection gets a fresh adapter with its own new list.
 */
package com.peldatec.chinascanandtranslate.di

import android.content.Context

import com.peldatec.chinascanandtranslate.adapters.LanguageListAdapter
import com.peldatec.chinascanandtranslate.structures.AllLanguagesList

import dagger.Module
import dagger.Provides

@Module
object LanguagesListAdapterModule {

    @Provides
    fun provideLanguagesListAdapter(
        context: Context,
        allLanguagesList: AllLanguagesList
    ) : LanguageListAdapter {
        return LanguageListAdapter(context, allLanguagesList)
    }

}
