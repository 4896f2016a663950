/*
 * Exercises AdsUtils under Robolectric for a free user: a banner placed in a screen's ad
 * container, an interstitial shown and then loaded again, and a native ad bound into three
 * layouts. It also restarts a class from the ad SDK. startAds() calls init and then onResume, and
 * blocks until AdsUtils.wasReceiverRegistered turns true. field() reads private fields by
 * reflection so tests can reach the loader's listener.
 */
package com.peldatec.chinascanandtranslate.utils.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.e.b;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.peldatec.chinascanandtranslate.FreeUser;
import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.Wait;
import com.peldatec.chinascanandtranslate.activities.Help;
import com.peldatec.chinascanandtranslate.utils.ads.interfaces.InterstitialInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before and after each test, so the user state is reset even when a test fails.
     */
    @Before
    @After
    public void freeUser() {
        FreeUser.reset();
    }

    /** Starts the ads as GDPRAlert does once the user has consented, and waits for the ad SDK. */
    private AdsUtils startAds(boolean interstitialMode) {
        AdsUtils.initAdsUtils(context, interstitialMode);
        AdsUtils.getInstance().onResume(context);
        Wait.until("the ad SDK", () -> AdsUtils.wasReceiverRegistered);
        return AdsUtils.getInstance();
    }

    /**
     * Only fields declared by the owner's own runtime class are found; an inherited one throws
     * NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void freeUserGetsABannerInTheScreensAdContainer() {
        startAds(false);
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        FreeUser.networkIsUp();

        // The banner is one child of the container holding one view whose text is "Ad".
        ViewGroup adContainer = help.findViewById(R.id.adContainer);
        Wait.until("the banner", () -> adContainer.getChildCount() == 1
                && ((ViewGroup) adContainer.getChildAt(0)).getChildCount() == 1);
        assertEquals("Ad", ((TextView) ((ViewGroup) adContainer.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void interstitialIsShownAndItsCloseDropsIt() {
        AdsUtils ads = startAds(true);
        Activity screen = Robolectric.buildActivity(Help.class).setup().get();
        // A one-element array lets the callback lambda write the response that the wait reads.
        int[] status = {-1};
        ads.getInterstitialStatusResponse(response -> status[0] = response);
        Wait.until("the interstitial", () -> status[0] == InterstitialInterface.RESPONSE_OK);

        // Idling the main looper runs the shown ad through to its close.
        ads.showInterstitial(screen);
        shadowOf(Looper.getMainLooper()).idle();
        // closed, the shown ad is gone; asking again loads the next one
        assertThrows(RuntimeException.class, () -> ads.showInterstitial(screen));
        // The status is reset so the wait cannot pass on the old RESPONSE_OK.
        status[0] = -1;
        ads.getInterstitialStatusResponse(response -> status[0] = response);
        Wait.until("the next interstitial", () -> status[0] == InterstitialInterface.RESPONSE_OK);
    }

    @Test
    public void pangleLooperStartsAgainAfterItWasStopped() throws Exception {
        // Built with all four arguments null; the test only calls a() and b() and reads
        // looperThread.
        b<?> looper = new b<>(null, null, null, null);
        looper.a();
        looper.b();
        // once the stopped thread has ended
        ((Thread) field(looper, "looperThread")).join();
        looper.a();
        // After a() is called again on the same object, the field must hold a live thread.
        assertTrue(((Thread) field(looper, "looperThread")).isAlive());
        looper.b();
    }

    @Test
    public void nativeAdFillsTheThreeLayouts() throws ReflectiveOperationException {
        AdsUtils ads = startAds(false);
        // Only the first layout needs the wait. The portrait and small layouts are filled at once
        // from the ad already loaded.
        ads.switchToNativeMode(context, AdsUtils.NATIVE_TYPE_LANDSCAPE);
        View landscape = ads.getNativeView();
        Wait.until("the native ad", () -> landscape.getVisibility() == View.VISIBLE);
        ads.switchToNativeMode(context, AdsUtils.NATIVE_TYPE_PORTRAIT);
        View portrait = ads.getNativeView();
        ads.switchToNativeMode(context, AdsUtils.NATIVE_TYPE_SMALL_PORTRAIT);
        View small = ads.getNativeView();

        assertEquals("Ad", text(landscape, R.id.title));
        assertEquals("OPEN", text(landscape, R.id.installButton));
        // The landscape layout shows a price of 0.00 and hides the body.
        assertEquals("0.00", text(landscape, R.id.ad_price));
        assertEquals(View.GONE, landscape.findViewById(R.id.ad_body).getVisibility());
        assertEquals("Ad", text(portrait, R.id.ad_headline));
        assertEquals("Placeholder ad", text(portrait, R.id.ad_body));
        assertEquals("OPEN", text(portrait, R.id.ad_call_to_action));
        assertEquals("Advertiser", text(portrait, R.id.ad_advertiser));
        assertEquals("Ad", text(small, R.id.title));
        assertEquals("Open", text(small, R.id.installButton));
        assertEquals(View.VISIBLE, small.findViewById(R.id.priceContainer).getVisibility());

        // an ad without its optional call to action is shown with an empty button
        Object adLoader = field(field(ads, "mNativeAdLoader"), "adLoader");
        ((UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) field(adLoader, "listener")).onUnifiedNativeAdLoaded(new UnifiedNativeAd() {
            @Override
            public String getCallToAction() {
                return null;
            }
        });
        assertEquals("", text(portrait, R.id.ad_call_to_action));
        assertEquals("", text(small, R.id.installButton));
    }
}
