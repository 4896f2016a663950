package com.peldatec.chinascanandtranslate.utils.purchase;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Addresses of the pay server and the one HTTP client of the purchase code.
 */
public class Api {

    private static final String BASE_URL = "https://api.purchase.example/china/api";

    /**
     * The one setting for the servers the app calls: on a machine that runs the stub server of
     * stubs/server, the system property stub.server.url (for example http://127.0.0.1:8765)
     * sends every request there, path and query kept. Without it the given addresses are used.
     */
    private static final String SERVER_SETTING = "stub.server.url";

    private static OkHttpClient client;

    public static String buildUrl(String path) {
        return BASE_URL + path;
    }

    /**
     * Path of the customer's subscriptions; the answer holds data.customerServiceList[].expireTime
     * and data.serverTime.
     */
    public static String subscriptions(String customerId) {
        return "/customer/" + customerId + "/subscriptions.json";
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(Api::toServerSetting).build();
        }
        return client;
    }

    public static Response toServerSetting(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String server = System.getProperty(SERVER_SETTING);
        if (server == null) {
            return chain.proceed(request);
        }
        HttpUrl target = HttpUrl.get(server);
        HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
