package com.peldatec.chinascanandtranslate.di

import android.content.Context

import dagger.Module
import dagger.Provides

/**
 * Binds Context to whatever instance the graph supplies, unchanged.
 */
@Module
object ActivityContextModule {

    @Provides
    fun provideContext(context: Context) : Context {
        return context
    }

}
