/*
 * Shows one of two promotional cards, chosen at random when the view is built. A click passes the
 * matching package name to Utils.openAppInPlayMarketOrBrowser. The constructor inflates the
 * layout, fills the background, icon, title and body for the chosen type, and stores that type in
 * currentAdType for onClick to read.
 */
package com.peldatec.chinascanandtranslate.customview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.utils.Utils;

public class CustomAdView extends FrameLayout implements View.OnClickListener {

    private static final int AD_QR = 0;
    private static final int AD_VR = 1;

    /**
     * Set once in the constructor, so the click target matches the content shown.
     */
    int currentAdType;

    public CustomAdView(Context context) {
        super(context);
        inflate(context, R.layout.default_ad_layout, this);
        ImageView backgroundImage = findViewById(R.id.backgroundImage);
        ImageView icon = findViewById(R.id.icon);
        CustomAutoFitTextView title = findViewById(R.id.title);
        TextView body = findViewById(R.id.body);

        currentAdType = getRandomAdType();
        // Clips the icon's drawing to the view's outline.
        icon.setClipToOutline(true);
        switch (currentAdType) {
            case AD_QR:
                backgroundImage.setImageResource(R.drawable.qr_bg_img);
                icon.setImageResource(R.drawable.qr_img);
                title.setText(context.getString(R.string.qr_scanner));
                body.setText(context.getString(R.string.qr_code_generator_and_products_browsing));
                break;
            case AD_VR:
                backgroundImage.setImageResource(R.drawable.recorder_bg_img);
                icon.setImageResource(R.drawable.recorder_img);
                title.setText(context.getString(R.string.voice_recorder));
                body.setText(context.getString(R.string.handy_voice_recording_app));
                break;
        }
        setOnClickListener(this);
    }

    private int getRandomAdType() {
        double type = Math.random();
        // Math.random returns values in [0, 1), so each type has even odds; 0.3 gives AD_QR, while
        // 0.5 and above give AD_VR.
        return type < 0.5 ? AD_QR : AD_VR;
    }

    @Override
    public void onClick(View v) {
        switch (currentAdType) {
            case AD_QR:
                Utils.openAppInPlayMarketOrBrowser(getContext(), "tech.aisberg.qrscanner");
                break;
            case AD_VR:
                Utils.openAppInPlayMarketOrBrowser(getContext(), "com.peldatec.voicerecorder");
                break;
        }
    }
}
