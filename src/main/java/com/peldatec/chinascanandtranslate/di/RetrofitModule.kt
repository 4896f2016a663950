/*
 * Builds the networking stack as singletons: one Gson, one OkHttpClient builder with fixed
 * timeouts and a request interceptor, and one Retrofit builder from which each API interface is
 * created. The OkHttpClient is built once, inside provideRetrofit, so all three APIs share that
 * client. Each API provider calls build() on the shared Retrofit builder, so each API gets its own
 * Retrofit instance with the same base URL and converter.
 */
package com.peldatec.chinascanandtranslate.di

import com.peldatec.chinascanandtranslate.utils.language.ocr.acs.AcsOcrApi
import com.peldatec.chinascanandtranslate.utils.language.translate.acs.AcsTranslateApi
import com.peldatec.chinascanandtranslate.utils.language.translate.lingvanex.LingvanexApi
import com.peldatec.chinascanandtranslate.utils.purchase.Api
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
object RetrofitModule {

    @Provides
    @Singleton
    fun provideGson(): Gson {
        return GsonBuilder().create()
    }

    // Logging is disabled: no interceptor is provided
    @Provides
    @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor? {
        return null
    }

    @Provides
    @Singleton
    fun provideClient(interceptor: HttpLoggingInterceptor?): OkHttpClient.Builder {
        // Connecting may take up to 50 seconds and each read up to 60 before the call fails with a
        // timeout.
        val builder = OkHttpClient.Builder()
            .connectTimeout(50, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor { Api.toServerSetting(it) }
        // OkHttp runs application interceptors in the order added, so a logging interceptor given
        // here would see requests after Api.toServerSetting has handled them.
        if (interceptor != null) {
            builder.addInterceptor(interceptor)
        }
        return builder
    }

    @Provides
    @Singleton
    fun provideRetrofit(
        gson: Gson,
        httpClient: OkHttpClient.Builder
    ): Retrofit.Builder {
        // Returned unbuilt so each API provider can call build() itself.
        return Retrofit.Builder().apply {
            baseUrl("https://api-b2b.backenster.com/b1/api/v3/")
            addConverterFactory(GsonConverterFactory.create(gson))
            client(httpClient.build())
        }
    }

    @Provides
    @Singleton
    fun provideLingvanexApi(retrofit: Retrofit.Builder): LingvanexApi =
        retrofit.build()
            .create(LingvanexApi::class.java)

    @Provides
    @Singleton
    fun provideAcsTranslateApi(retrofit: Retrofit.Builder): AcsTranslateApi =
        retrofit.build()
            .create(AcsTranslateApi::class.java)

    @Provides
    @Singleton
    fun provideAcsOcrApi(retrofit: Retrofit.Builder): AcsOcrApi =
        retrofit.build()
            .create(AcsOcrApi::class.java)

}
