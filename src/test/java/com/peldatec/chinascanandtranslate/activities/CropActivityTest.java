/*
 * Robolectric tests of the crop screen's recognition flow. Each test draws a photo, writes it
 * where CropActivity looks for it, builds the activity, moves the frame's corners with touch
 * events and presses the centre button. It then waits, through Wait.until, for the next started
 * screen or an alert. The checks cover the recognised text, the photo saved in the database, the
 * "scan_attempts" counter and the subscription banner.
 */
package com.peldatec.chinascanandtranslate.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.Wait;
import com.peldatec.chinascanandtranslate.activities.banner.SubscriptionBannerActivity;
import com.peldatec.chinascanandtranslate.dataBase.DBUtils;
import com.peldatec.chinascanandtranslate.utils.AlertUtils;
import com.peldatec.chinascanandtranslate.utils.CurrentBitmap;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The crop screen: frame the text of a photo, recognise it on the OCR server, go on to translate.
 */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences object the app uses, so values put here are what CropActivity reads.
     */
    private final SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(context);
    private CropActivity activity;

    /**
     * clear() drops every key, including "time_next_day", so each test starts with no stored
     * attempt count; the -1 defaults below rely on this.
     */
    @Before
    public void freshStart() {
        // The settings object and the alert outlive each test's application.
        prefs.remove("scan_attempts").clear().apply();
        AlertUtils.dismissAlerts();
    }

    /** A photo with a line of Chinese and Latin text above a Latin one. */
    private static Bitmap photo(int width, boolean withText) {
        // Always 300 px tall; the width varies so the Base64 test can search for a suitable width.
        Bitmap photo = Bitmap.createBitmap(width, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        if (withText) {
            // With 48 px text, the baselines at y=80 and y=220 keep the two lines in separate
            // bands, so a frame from y=20 to y=120 holds only the first line.
            canvas.drawText("你好世界 Hello", 20, 80, paint);
            canvas.drawText("WORLD 2024", 20, 220, paint);
        }
        return photo;
    }

    /** Opens the crop screen on a photo as the camera screen does. */
    private void open(Bitmap photo) throws IOException {
        String path = CurrentBitmap.getDefaultPath(context);
        try (FileOutputStream out = new FileOutputStream(path)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path is set before the activity is built, so CropActivity finds the photo when it
        // starts.
        CurrentBitmap.putPathAndRecycleBitmap(context, path);
        activity = Robolectric.buildActivity(CropActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.cropImage);
        // The photo can reach the ImageView after setup, so the test waits for a drawable before
        // it touches the frame.
        Wait.until("the photo", () -> image.getDrawable() != null);
    }

    /** Drags a corner of the frame from one point of the photo to another. */
    private void drag(int fromX, int fromY, int toX, int toY) {
        ImageView image = activity.findViewById(R.id.cropImage);
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        // Photo pixels map to view pixels through the image matrix: m[0] and m[4] are the x and y
        // scales. With scale 0.5, translation (10, 40) and no padding, photo point (600, 300)
        // lands at (310, 190).
        float left = m[Matrix.MTRANS_X] + image.getPaddingLeft(), top = m[Matrix.MTRANS_Y] + image.getPaddingTop();
        View frame = activity.findViewById(R.id.boundsView);
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + fromX * m[0], top + fromY * m[4], 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, left + toX * m[0], top + toY * m[4], 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, left + toX * m[0], top + toY * m[4], 0));
        // The main looper is paused, so it is advanced 100 ms to run whatever the drag posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Presses the centre button on the screen as drawn (Robolectric draws no frames itself). */
    private void recognise() {
        View screen = activity.getWindow().getDecorView();
        // Draws the whole window once into a throwaway bitmap, so any state the views set while
        // drawing exists before the click.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        activity.findViewById(R.id.centerButton).performClick();
    }

    private Intent started() {
        // Peeking waits without consuming the intent; the get below consumes it, so a later call
        // sees only the screen after it.
        Wait.until("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertAlert(int text) {
        String expected = context.getString(text);
        Wait.until(expected, () -> {
            Dialog alert = ShadowDialog.getLatestDialog();
            // The latest dialog may be missing, or may still be an earlier one, so the match is on
            // the body text.
            TextView body = alert == null ? null : alert.findViewById(R.id.body);
            return body != null && expected.equals(body.getText().toString());
        });
        // Dismissing it leaves the next test step free to find its own alert as the latest one.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void framedTextIsRecognisedSavedCountedAndTranslated() throws IOException {
        open(photo(600, true));
        // In photo coordinates the frame ends up spanning x 10 to 590 and y 20 to 120, which holds
        // only the first text line.
        drag(0, 0, 10, 20);
        drag(600, 300, 590, 120);
        recognise();

        Intent translate = started();
        assertEquals(TranslateActivity.class.getName(), translate.getComponent().getClassName());
        assertEquals("你好世界 Hello", translate.getStringExtra("inputText"));
        Wait.until("the photo saved", () -> DBUtils.getAllFiles().stream().anyMatch(f -> f.getParentFile().equals(context.getFilesDir())));
        // A new day gives five attempts (see the last test), and one recognition leaves 4.
        assertEquals(4, prefs.getInt("scan_attempts", -1));
    }

    @Test
    public void wholePhotoWhoseBase64EndsInEqualsIsAccepted() throws IOException {
        // a photo whose JPEG in Base64 ends in padding
        int width = 600;
        // Base64 ends in '=' only when the byte count is not a multiple of three, so the width
        // grows 1 px at a time until the encoding is padded.
        while (!Utils.convertBitmapToBase64(photo(width, true)).endsWith("=")) {
            width++;
        }
        open(photo(width, true));
        // Checks that the padding survives the write and reload through CurrentBitmap.
        assertTrue(Utils.convertBitmapToBase64(CurrentBitmap.getBitmap(context)).endsWith("="));
        recognise(); // the frame left as it is: the whole photo goes
        assertEquals("你好世界 Hello\n\nWORLD 2024", started().getStringExtra("inputText"));
    }

    @Test
    public void nothingRecognisedTooSmallFrameAndNoNetworkGiveTheirAlerts() throws IOException {
        // A blank photo, so nothing can be recognised.
        open(photo(400, false));
        recognise();
        assertAlert(R.string.alert_recognize_error_text);
        // Moving the bottom-right corner onto the top-left one collapses the frame.
        drag(400, 300, 0, 0);
        recognise();
        assertAlert(R.string.alert_crop_small_area_text);
        // With no active network info, the app sees no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        recognise();
        assertAlert(R.string.alert_no_internet_text);

        assertNull(shadowOf(activity).getNextStartedActivity());
        // -1 means the key was never written, so none of the three failures counted an attempt.
        assertEquals(-1, prefs.getInt("scan_attempts", -1));
    }

    @Test
    public void sixthRecognitionOfTheDayOpensTheSubscriptionBanner() throws IOException {
        // five used, the day not over
        prefs.putInt("scan_attempts", 0).putLong("time_next_day", Long.MAX_VALUE).apply();
        open(photo(600, true));
        TextView attempts = activity.findViewById(R.id.attemptsTextView);
        assertEquals(View.VISIBLE, attempts.getVisibility());
        assertEquals("0", attempts.getText().toString());
        recognise();

        // Read without waiting, so the banner must start within the click itself.
        Intent banner = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionBannerActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("purchase_5_tries", banner.getStringExtra("openedType"));

        // a day later the five are back
        prefs.putLong("time_next_day", 0).apply();
        open(photo(600, true));
        assertEquals("5", ((TextView) activity.findViewById(R.id.attemptsTextView)).getText().toString());
    }
}
