/*
 * Supplies HmacEncoder objects to Dagger: get() takes a Context from the stored provider on each
 * call and passes it to newInstance, so every call constructs a new encoder rather than reusing
 * one.
 */
package com.peldatec.chinascanandtranslate.security;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class HmacEncoder_Factory implements Factory<HmacEncoder> {
  private final Provider<Context> contextProvider;

  public HmacEncoder_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public HmacEncoder get() {
    // The provider is queried at call time, not at construction, so each encoder gets whatever
    // Context the provider returns right then.
    return newInstance(contextProvider.get());
  }

  public static HmacEncoder_Factory create(Provider<Context> contextProvider) {
    return new HmacEncoder_Factory(contextProvider);
  }

  public static HmacEncoder newInstance(Context context) {
    return new HmacEncoder(context);
  }
}
