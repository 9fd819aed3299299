/*
 * OkHttp interceptor that hands each chain to Dorderio$initHttpClients$1.proceedWithHeaders; the
 * int constructor ignores its argument.
 */
package com.dorderio.app;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class HttpClientInterceptor implements Interceptor {
    public HttpClientInterceptor() {}

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        return Dorderio$initHttpClients$1.proceedWithHeaders(chain);
    }

    public HttpClientInterceptor(int i) {}
}
