/*
 * Produces AcsOcrHandler objects from three providers: the OCR API client, the response handler
 * and the HMAC encoder. create and the constructor only keep the providers. get resolves each one
 * and hands the results to newInstance, which calls the handler constructor.
 */
package com.peldatec.chinascanandtranslate.utils.language.ocr.acs;

import com.peldatec.chinascanandtranslate.network.ResponseHandler;
import com.peldatec.chinascanandtranslate.security.HmacEncoder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AcsOcrHandler_Factory implements Factory<AcsOcrHandler> {
  private final Provider<AcsOcrApi> acsOcrApiProvider;

  private final Provider<ResponseHandler> responseHandlerProvider;

  private final Provider<HmacEncoder> hmacEncoderProvider;

  public AcsOcrHandler_Factory(Provider<AcsOcrApi> acsOcrApiProvider,
      Provider<ResponseHandler> responseHandlerProvider,
      Provider<HmacEncoder> hmacEncoderProvider) {
    this.acsOcrApiProvider = acsOcrApiProvider;
    this.responseHandlerProvider = responseHandlerProvider;
    this.hmacEncoderProvider = hmacEncoderProvider;
  }

  @Override
  public AcsOcrHandler get() {
    return newInstance(acsOcrApiProvider.get(), responseHandlerProvider.get(), hmacEncoderProvider.get());
  }

  public static AcsOcrHandler_Factory create(Provider<AcsOcrApi> acsOcrApiProvider,
      Provider<ResponseHandler> responseHandlerProvider,
      Provider<HmacEncoder> hmacEncoderProvider) {
    return new AcsOcrHandler_Factory(acsOcrApiProvider, responseHandlerProvider, hmacEncoderProvider);
  }

  /**
   * Arguments reach the constructor as API, response handler, HMAC encoder. The translate handler
   * factory uses a different order (API, HMAC encoder, response handler), so the two must not be
   * mixed up when editing either one.
   */
  public static AcsOcrHandler newInstance(AcsOcrApi acsOcrApi, ResponseHandler responseHandler,
      HmacEncoder hmacEncoder) {
    return new AcsOcrHandler(acsOcrApi, responseHandler, hmacEncoder);
  }
}
