/*
 * Tests the camera screen of MainActivity under Robolectric: picking an image from the gallery,
 * the torch button, the shutter, a refused camera permission, and the one-time camera tip. Before
 * each test, Robolectric's camera shadows get a back camera and a camcorder profile so CameraView
 * can open. The gdpr_was_shown flag is stored and the screen is started through Launcher.
 * answerPermission hands the permission result back as the system would, and openCamera grants the
 * permission when needed and waits for the camera. startedActivity pops the next started intent to
 * check that the crop screen was opened.
 */
package com.peldatec.chinascanandtranslate.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.peldatec.chinascanandtranslate.Launcher;
import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.Wait;
import com.peldatec.chinascanandtranslate.activities.CropActivity;
import com.peldatec.chinascanandtranslate.activities.MainActivity;
import com.peldatec.chinascanandtranslate.utils.CurrentBitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import peldatec.com.hint.TipsSharedPreferencesUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    private MainActivity main;

    @Before
    public void startOnCamera() throws Exception {
        // a back camera for Robolectric's android.hardware.Camera
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // A low-quality recording profile for camera 0, registered with the shadow.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_LOW, 2, 2, 1000000, 30, 640, 480, 3, 96000, 44100, 1));
        // Stored in the preferences named after the package before the screen starts, so the
        // launch already finds it set.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0)
                .edit().putBoolean("gdpr_was_shown", true).apply();
        restart();
    }

    private void restart() throws Exception {
        main = (MainActivity) Launcher.start().get();
        // Runs the work posted during start-up before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's answer to the camera permission request that the screen made. */
    private void answerPermission(int result) {
        String[] camera = {Manifest.permission.CAMERA};
        // Only a grant is added to the application's permissions, since checkSelfPermission reads
        // that set. The result then comes back through the request intent the package manager
        // builds, with the names and results extras the system's answer carries.
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(main.getApplication()).grantPermissions(camera);
        shadowOf(main).receiveResult(main.getPackageManager().buildRequestPermissionsIntent(camera), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, camera)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    private CameraView openCamera() {
        // Answers only while the permission is missing, so a screen that already holds it is left
        // alone.
        if (main.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            answerPermission(PackageManager.PERMISSION_GRANTED);
        CameraView camera = main.findViewById(R.id.camera);
        Wait.until("the camera opens", camera::isOpened);
        return camera;
    }

    private int tipVisibilityOnceCameraOpened() {
        openCamera();
        // Half a second of main-looper time lets work posted after the camera opens run before the
        // tip is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main.findViewById(R.id.hint3).getVisibility();
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap of the given size, compressed to JPEG at quality 90.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private String startedActivity() {
        // Each call takes one intent off the queue of started activities and gives null when none
        // is left.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void pickedImageGoesToDefaultPathAndCropScreen() throws Exception {
        File picked = new File(main.getCacheDir(), "picked.jpg");
        // A 2000 by 1000 JPEG tagged as rotated 90 degrees, so the loaded image has to be turned
        // upright.
        Files.write(picked.toPath(), jpeg(2000, 1000));
        ExifInterface exif = new ExifInterface(picked.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Set before the pick so the check below shows it was replaced.
        CurrentBitmap.putBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)); // an earlier image

        main.findViewById(R.id.camera_fragment_browse).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The pick is answered with the file's URI, as a gallery app would.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        String path = CurrentBitmap.getDefaultPath(main);
        // The picked bytes are copied unchanged to the default path, and the crop screen is
        // started.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(Paths.get(path)));
        assertEquals(CropActivity.class.getName(), startedActivity());
        // upright, long side 1000 px
        Bitmap current = CurrentBitmap.getBitmap(main);
        // Turned upright, 2000 by 1000 becomes 1000 by 2000; scaling the long side to 1000 gives
        // 500 by 1000.
        assertEquals(500, current.getWidth());
        assertEquals(1000, current.getHeight());
    }

    @Test
    public void torchButtonSwitchesItsIcon() {
        CameraView camera = main.findViewById(R.id.camera);
        ImageView flash = main.findViewById(R.id.camera_fragment_flash);
        // Each tap toggles between TORCH and OFF. While the torch is on the button shows the off
        // icon, and the other way round.
        flash.performClick();
        assertEquals(Flash.TORCH, camera.getFlash());
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(Flash.OFF, camera.getFlash());
        assertEquals(R.drawable.ic_flash, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shutterSavesThePictureAndOpensCropScreen() throws Exception {
        CameraView camera = openCamera();
        main.findViewById(R.id.camera_fragment_take_photo).performClick();
        // The spinner shows from the tap until the picture is saved.
        assertEquals(View.VISIBLE, main.findViewById(R.id.spin_kit).getVisibility());

        // Robolectric's camera has no preview surface, so the engine takes no picture: its result
        // is handed to the view's engine callback as the engine would hand it
        Constructor<PictureResult.Stub> stub = PictureResult.Stub.class.getDeclaredConstructor();
        stub.setAccessible(true);
        PictureResult.Stub picture = stub.newInstance();
        picture.data = jpeg(40, 30);
        Field callbacks = CameraView.class.getDeclaredField("mCameraCallbacks");
        callbacks.setAccessible(true);
        Method dispatch = callbacks.getType().getMethod("dispatchOnPictureTaken", PictureResult.Stub.class);
        dispatch.setAccessible(true);
        dispatch.invoke(callbacks.get(camera), picture);

        Wait.until("the crop screen starts", () -> CropActivity.class.getName().equals(startedActivity()));
        // The picture's bytes are saved unchanged to the default path, and the spinner is hidden
        // again.
        assertArrayEquals(picture.data, Files.readAllBytes(Paths.get(CurrentBitmap.getDefaultPath(main))));
        assertEquals(View.GONE, main.findViewById(R.id.spin_kit).getVisibility());
    }

    @Test
    public void refusedPermissionShowsErrorBlockWhoseRefreshOpensCamera() {
        // A denial shows the error block and keeps the screen open.
        answerPermission(PackageManager.PERMISSION_DENIED);
        View error = main.findViewById(R.id.alert_camera_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(main.isFinishing());

        // Refresh hides the block; openCamera then grants the permission and waits for the camera.
        main.findViewById(R.id.camera_fragment_error_alert_refresh).performClick();
        assertEquals(View.GONE, error.getVisibility());
        openCamera();
    }

    @Test
    public void cameraTipShowsOnceUntilTipsAreReset() throws Exception {
        // On the first opening of the camera the tip shows, and tapping it hides it.
        assertEquals(View.VISIBLE, tipVisibilityOnceCameraOpened());
        View tip = main.findViewById(R.id.hint3);
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());

        // After a restart the tip stays hidden; once the tips file is removed, it shows again.
        restart();
        assertEquals(View.GONE, tipVisibilityOnceCameraOpened());

        TipsSharedPreferencesUtils.removeFile(main);
        restart();
        assertEquals(View.VISIBLE, tipVisibilityOnceCameraOpened());
    }
}
