package com.peldatec.chinascanandtranslate.di

import android.app.Activity
import android.content.Context

import dagger.Module
import dagger.Provides

/**
 * Binds Context to the activity that the activity component holds.
 */
@Module
object ActivityContextModule {

    @Provides
    fun provideContext(activity: Activity) : Context {
        return activity
    }

}
