/*
 * Camera screen that wires a CameraPerformer to the layout's preview, flash, shutter, error-alert
 * and browse views, then reacts to its callbacks. A captured or browsed image is registered with
 * CurrentBitmap under its default path and CropActivity is started, while a camera error finishes
 * the host activity. The context saved in onAttach must be an AppCompatActivity that also
 * implements ChangeMenuListener, because it is cast to both. Ads are resumed in onResume, or a
 * listener waits until they are ready, and are paused in onPause. A one-tip hint list points at
 * the shutter button after the camera opens.
 */
package com.peldatec.chinascanandtranslate.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.activities.CropActivity;
import com.peldatec.chinascanandtranslate.interfaces.ChangeMenuListener;
import com.peldatec.chinascanandtranslate.interfaces.OnBackPressedInterface;
import com.peldatec.chinascanandtranslate.utils.AlertUtils;
import com.peldatec.chinascanandtranslate.utils.CurrentBitmap;
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils;
import com.peldatec.chinascanandtranslate.utils.ads.interfaces.AdsInterface;
import com.github.ybq.android.spinkit.SpinKitView;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraOptions;

import peldatec.com.camerafocus.CameraPerformer;
import peldatec.com.camerafocus.utils.CameraResultCallBack;
import peldatec.com.hint.Tip;
import peldatec.com.hint.TipView;
import peldatec.com.hint.TipsList;
import peldatec.com.hint.callbacks.TipNeedToDismissTipInterface;
import peldatec.com.hint.callbacks.TipShowCallback;

public class CameraFragment extends Fragment implements OnBackPressedInterface, AdsInterface, TipNeedToDismissTipInterface {

    private Context context;
    private CameraPerformer cameraPerformer;

    private ImageView flash;
    private SpinKitView spinKitView;

    private TipsList hintsList;

    /**
     * Gates the interstitial so it is requested once per fragment instance. It is cleared before
     * the status check and set back only when the check returns a non-zero result.
     */
    boolean needTryShowInterstitial = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the context from onAttach and a null root, so the container is not used
        // here.
        return View.inflate(context, R.layout.fragment_camera, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        flash = view.findViewById(R.id.camera_fragment_flash);
        spinKitView = view.findViewById(R.id.spin_kit);

        // Casting the context throws ClassCastException if the host is not an AppCompatActivity.
        // The fragment itself fills two of the callback parameters.
        cameraPerformer = new CameraPerformer(context, (AppCompatActivity) context, this, this);
        cameraPerformer
                .setCamera(view.findViewById(R.id.camera))
                .setFlashButton(view.findViewById(R.id.camera_fragment_flash))
                .setTakePictureButton(view.findViewById(R.id.camera_fragment_take_photo))
                .setShowErrorAlert(true)
                .setAlertCameraError(view.findViewById(R.id.alert_camera_error))
                .setAlertCameraErrorTitle(R.id.alertCameraErrorTitle)
                .setAlertCameraErrorBody(R.id.alertCameraErrorBody)
                .setAlertCameraErrorPositive(R.id.camera_fragment_error_alert_refresh)
                .setBrowseImageView(view.findViewById(R.id.camera_fragment_browse));
        cameraPerformer.build();

        // The performer saves captures to CurrentBitmap's default path, which is the same path
        // that onImageSaved and onBrowseEnd register.
        cameraPerformer.setSaveImageFilePath(CurrentBitmap.getDefaultPath(context));
        cameraPerformer.setCameraResultCallBack(new CameraResultCallBack() {
            @Override
            public void onStartTakePhoto() {
                super.onStartTakePhoto();
                spinKitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCameraOpened(CameraOptions options) {
                super.onCameraOpened(options);

                // Shows the first tip 500 ms after the camera opens. hintsList is only created
                // near the end of onViewCreated, so this relies on the camera opening after that
                // point.
                new Handler().postDelayed(() -> hintsList.showNext(CameraFragment.this), 500);
            }

            @Override
            public void onImageSaved(String filePath, boolean canUse) {
                super.onImageSaved(filePath, canUse);
                // The filePath argument is not read. The default save path is registered instead,
                // and the spinner is hidden before CropActivity starts.
                CurrentBitmap.putPathAndRecycleBitmap(context, CurrentBitmap.getDefaultPath(context));
                spinKitView.setVisibility(View.GONE);
                startActivity(new Intent(context, CropActivity.class));
            }

            @Override
            public void onCameraError(CameraException e) {
                super.onCameraError(e);
                spinKitView.setVisibility(View.GONE);
                ((AppCompatActivity) context).finish();
            }

            @Override
            public void onBrowseEnd(boolean done, String location) {
                super.onBrowseEnd(done, location);
                // On success the browsed image is registered the same way as a capture. On failure
                // a toast is posted through runOnUiThread.
                if (done) {
                    CurrentBitmap.putPathAndRecycleBitmap(context, CurrentBitmap.getDefaultPath(context));
                    startActivity(new Intent(context, CropActivity.class));
                } else
                    ((AppCompatActivity) context).runOnUiThread(() -> Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_LONG).show());

            }

            @Override
            public void onTorchStateChanged(boolean on) {
                super.onTorchStateChanged(on);
                // Shows ic_flash_off while the torch is on and ic_flash while it is off.
                flash.setImageResource(on ? R.drawable.ic_flash_off : R.drawable.ic_flash);
            }
        });

        ((ChangeMenuListener) context).changeMenu(getString(R.string.camera), 0);

        hintsList = new TipsList(context);
        String key = "cameraFragmentHintKey";
        // Only one tip is added, under a fixed key, and it is anchored to the shutter button.
        hintsList.addTipToArray(new Tip(key, (TipView) view.findViewById(R.id.hint3), view.findViewById(R.id.camera_fragment_take_photo), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel_ic_tip, context.getTheme())));

        hintsList.setHintShowedCallback(new TipShowCallback() {
            @Override
            public void onDismiss(String key) {
                super.onDismiss(key);
                // Each dismissal asks the list for its next tip.
                hintsList.showNext(CameraFragment.this);
            }
        });

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();


        // If ads are already enabled they are set up at once. Otherwise this fragment registers to
        // be told when initialization finishes.
        if (AdsUtils.isEnable()) {
            adWasInitializedOrRemoved(true);
        }
        else{
            AdsUtils.setAdsInterface(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        AlertUtils.dismissAlerts();

        // Clears the listener registered in onResume.
        AdsUtils.setAdsInterface(null);
        if (AdsUtils.isEnable())
            AdsUtils.getInstance().onPause(context.getApplicationContext());

        // Hides the spinner in case the fragment is left while a capture is still running.
        spinKitView.setVisibility(View.GONE);

    }

    @Override
    public int onBack() {
        // Back presses are always handed on to the activity.
        return SEND_TO_ACTIVITY;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards results so the performer can handle requests it started itself.
        cameraPerformer.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cameraPerformer.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void adWasInitializedOrRemoved(boolean isEnable) {
        if (isEnable) {
            AdsUtils adsUtils = AdsUtils.getInstance();
            // Banner and native modes are switched off, so this screen can show only the
            // interstitial.
            adsUtils.disableBannerAndNativeMode();

            adsUtils.onResume(context.getApplicationContext());

            if (needTryShowInterstitial) {
                needTryShowInterstitial = false;
                if (adsUtils.isInterstitialMode()) {
                    // A result of 0 shows the interstitial. Any other value re-arms the flag, so a
                    // later resume or ad initialization tries again.
                    adsUtils.getInterstitialStatusResponse(result -> {
                        if (result == 0)
                            adsUtils.showInterstitial(requireActivity());
                        else
                            needTryShowInterstitial = true;
                    });

                }
            }
        }
    }

    @Override
    public void needToDismiss() {
        hintsList.dismissCurrent(true);
    }
}
