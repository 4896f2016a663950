/*
 * Shows the help screen with a banner ad area. On resume it fills the container at once when ads
 * are enabled; otherwise it registers itself with AdsUtils and waits for a callback through
 * adWasInitializedOrRemoved. On pause it unregisters and pauses the ads. The help-open event is
 * sent only on a fresh start, not when the activity is rebuilt from saved state.
 */
package com.peldatec.chinascanandtranslate.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.utils.EventsUtils;
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils;
import com.peldatec.chinascanandtranslate.utils.ads.GDPRAlert;
import com.peldatec.chinascanandtranslate.utils.ads.interfaces.AdsInterface;

public class Help extends ActivityWithDefaultPurchaseResultImplementation implements AdsInterface {
    FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        adContainer = findViewById(R.id.adContainer);

        GDPRAlert.show(this, null);

        if (savedInstanceState == null) {
            EventsUtils.helpOpenEvent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AdsUtils.isEnable()){
            adWasInitializedOrRemoved(true);
        } else {
            AdsUtils.setAdsInterface(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsUtils.setAdsInterface(null);
        if (AdsUtils.isEnable()) {
            AdsUtils.getInstance().onPause(getApplicationContext());
        }
    }

    @Override
    public void adWasInitializedOrRemoved(boolean enabled) {
        // A false value leaves the container as it is.
        if (enabled) {
            AdsUtils adsUtils = AdsUtils.getInstance();
            adsUtils.switchToBannerMode(this);
            // The banner is added only once, even though this runs on every resume while ads are
            // enabled.
            if (adContainer.getChildCount() == 0) {
                adContainer.addView(adsUtils.getBannerView(() -> this));
            }
            adsUtils.onResume(getApplicationContext());
        }
    }

    public void closeClickListener(View view) {
        finish();
    }
}
