package com.peldatec.chinascanandtranslate.utils.purchase;

import android.content.Context;
import android.view.ViewGroup;

import com.peldatec.chinascanandtranslate.FreeUser;
import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.Wait;
import com.peldatec.chinascanandtranslate.activities.Help;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PurchaseStatusTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void freeUser() {
        FreeUser.reset();
    }

    /**
     * The stub server never answers paid: this test plays a pay server that knows the login and
     * has a subscription running for a day, and points the app's server setting at it.
     */
    private static HttpServer paidServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            long now = System.currentTimeMillis();
            String answer = path.endsWith("/checkAuth.json") ? "{\"code\":\"0\",\"data\":true}"
                    : path.endsWith("/subscriptions.json") ? "{\"code\":\"0\",\"data\":{\"customerServiceList\":[{\"expireTime\":"
                    + (now + 86_400_000) + "}],\"serverTime\":" + now + "}}"
                    : "{\"code\":\"10002\",\"msg\":\"No such order\"}";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void savedLoginOfAPaidAccountMakesThePremiumUserAndTheAdsGoAway() throws IOException {
        AdsUtils.initAdsUtils(context, false);
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        FreeUser.networkIsUp();
        ViewGroup adContainer = help.findViewById(R.id.adContainer);
        Wait.until("the banner", () -> adContainer.getChildCount() == 1
                && ((ViewGroup) adContainer.getChildAt(0)).getChildCount() == 1);

        HttpServer paid = paidServer();
        String stubServer = System.getProperty("stub.server.url");
        System.setProperty("stub.server.url", "http://127.0.0.1:" + paid.getAddress().getPort());
        try {
            SharedPreferencesUtils.getInstance(context).putString("login_token", "{\"token\":\"t\",\"customerId\":\"c1\"}").apply();
            // as the application makes it at its next start, when Android tells it the network is up
            new PurchaseStatus(context);
            FreeUser.networkIsUp();
            Wait.until("the premium status", () -> PurchaseStatus.isPremiumVersion(context) && !AdsUtils.isEnable());
        } finally {
            System.setProperty("stub.server.url", stubServer);
            paid.stop(0);
        }
        assertEquals(0, adContainer.getChildCount());
        Help later = Robolectric.buildActivity(Help.class).setup().get();
        assertFalse(AdsUtils.isEnable());
        assertEquals(0, ((ViewGroup) later.findViewById(R.id.adContainer)).getChildCount());
    }
}
