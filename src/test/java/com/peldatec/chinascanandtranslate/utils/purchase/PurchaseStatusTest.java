/*
 * Checks that a saved login of a paid account turns a free user who is shown a banner into a
 * premium user with no ads. The test first waits for a banner in Help's ad container. While
 * ServerSetting points the app at the local PAID_SERVER handler, it stores a login token, creates
 * PurchaseStatus and signals that the network is up. It then waits until premium is reported and
 * ads are off. After that block ends, the container must be empty and a new Help screen must get
 * no ad.
 */
package com.peldatec.chinascanandtranslate.utils.purchase;

import android.content.Context;
import android.view.ViewGroup;

import com.peldatec.chinascanandtranslate.FreeUser;
import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.ServerSetting;
import com.peldatec.chinascanandtranslate.Wait;
import com.peldatec.chinascanandtranslate.activities.Help;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    private static final HttpHandler PAID_SERVER = exchange -> {
        // Answers by path suffix. checkAuth.json accepts the login, and subscriptions.json lists
        // one subscription expiring 86,400,000 ms, one day, after the serverTime it also sends.
        // Any other path gets an error body.
        String path = exchange.getRequestURI().getPath();
        long now = System.currentTimeMillis();
        String answer = path.endsWith("/checkAuth.json") ? "{\"code\":\"0\",\"data\":true}"
                : path.endsWith("/subscriptions.json") ? "{\"code\":\"0\",\"data\":{\"customerServiceList\":[{\"expireTime\":"
                + (now + 86_400_000) + "}],\"serverTime\":" + now + "}}"
                : "{\"code\":\"10002\",\"msg\":\"No such order\"}";
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        // The length given is the UTF-8 byte count, not the character count, so the whole body is
        // sent; close() ends the exchange.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    };

    @Test
    public void savedLoginOfAPaidAccountMakesThePremiumUserAndTheAdsGoAway() throws Exception {
        AdsUtils.initAdsUtils(context, false);
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        FreeUser.networkIsUp();
        ViewGroup adContainer = help.findViewById(R.id.adContainer);
        Wait.until("the banner", () -> adContainer.getChildCount() == 1
                && ((ViewGroup) adContainer.getChildAt(0)).getChildCount() == 1);

        ServerSetting.pointedAt(PAID_SERVER, () -> {
            // The token is a JSON string holding a token and a customer id.
            SharedPreferencesUtils.getInstance(context).putString("login_token", "{\"token\":\"t\",\"customerId\":\"c1\"}").apply();
            // as the application makes it at its next start, when Android tells it the network is up
            new PurchaseStatus(context);
            FreeUser.networkIsUp();
            // The wait needs both premium and ads disabled, so it cannot pass between the two
            // changes.
            Wait.until("the premium status", () -> PurchaseStatus.isPremiumVersion(context) && !AdsUtils.isEnable());
        });
        // The banner already on screen is removed from its container, not just hidden.
        assertEquals(0, adContainer.getChildCount());
        Help later = Robolectric.buildActivity(Help.class).setup().get();
        assertFalse(AdsUtils.isEnable());
        assertEquals(0, ((ViewGroup) later.findViewById(R.id.adContainer)).getChildCount());
    }
}
