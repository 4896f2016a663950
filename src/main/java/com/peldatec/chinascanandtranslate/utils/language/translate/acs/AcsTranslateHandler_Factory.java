/*
 * Produces AcsTranslateHandler objects from providers for the translate API client, the HMAC
 * encoder and the response handler. The providers are stored at construction and only resolved
 * inside get, which passes the values to newInstance in that same order.
 */
package com.peldatec.chinascanandtranslate.utils.language.translate.acs;

import com.peldatec.chinascanandtranslate.network.ResponseHandler;
import com.peldatec.chinascanandtranslate.security.HmacEncoder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AcsTranslateHandler_Factory implements Factory<AcsTranslateHandler> {
  private final Provider<AcsTranslateApi> acsTranslateApiProvider;

  private final Provider<HmacEncoder> hmacEncoderProvider;

  private final Provider<ResponseHandler> responseHandlerProvider;

  public AcsTranslateHandler_Factory(Provider<AcsTranslateApi> acsTranslateApiProvider,
      Provider<HmacEncoder> hmacEncoderProvider,
      Provider<ResponseHandler> responseHandlerProvider) {
    this.acsTranslateApiProvider = acsTranslateApiProvider;
    this.hmacEncoderProvider = hmacEncoderProvider;
    this.responseHandlerProvider = responseHandlerProvider;
  }

  @Override
  public AcsTranslateHandler get() {
    // Each call fetches a value from every provider and builds a fresh handler. The argument order
    // here must match newInstance, with the HMAC encoder second and the response handler third,
    // which is the reverse of the OCR handler factory.
    return newInstance(acsTranslateApiProvider.get(), hmacEncoderProvider.get(), responseHandlerProvider.get());
  }

  public static AcsTranslateHandler_Factory create(
      Provider<AcsTranslateApi> acsTranslateApiProvider, Provider<HmacEncoder> hmacEncoderProvider,
      Provider<ResponseHandler> responseHandlerProvider) {
    return new AcsTranslateHandler_Factory(acsTranslateApiProvider, hmacEncoderProvider, responseHandlerProvider);
  }

  public static AcsTranslateHandler newInstance(AcsTranslateApi acsTranslateApi,
      HmacEncoder hmacEncoder, ResponseHandler responseHandler) {
    return new AcsTranslateHandler(acsTranslateApi, hmacEncoder, responseHandler);
  }
}
