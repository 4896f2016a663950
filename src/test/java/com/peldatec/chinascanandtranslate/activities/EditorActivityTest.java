/*
 * Robolectric tests that drive the photo editor the way a user reaches it. Setup writes a 200x100
 * two-colour PNG to the CurrentBitmap default path, opens the crop screen, presses its edit button
 * and builds EditorActivity from the very intent the crop screen started for a result. Each test
 * taps controls through tap(), which advances the paused main looper by a second so posted work
 * runs. It then inspects either the bitmap the editor displays or the file on disk. Pixel checks
 * go through assertColor, which tolerates a difference of one per channel, and the cancel test
 * compares the file with the bytes captured right after it was written.
 */
package com.peldatec.chinascanandtranslate.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.Wait;
import com.peldatec.chinascanandtranslate.utils.CurrentBitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /**
     * The two halves differ in every RGB channel by more than assertColor's tolerance of one, so a
     * rotation or crop that brings the wrong half into view fails on any channel.
     */
    private static final int LEFT = Color.rgb(150, 100, 60);
    private static final int RIGHT = Color.rgb(40, 90, 200);

    private final Context context = RuntimeEnvironment.getApplication();
    private String path;
    /**
     * The PNG bytes exactly as first written; the cancel test expects the file to still equal them
     * byte for byte.
     */
    private byte[] original;
    private CropActivity crop;
    /**
     * Kept so it can both start the editor and be handed back to the crop screen with
     * receiveResult, which pairs a result with the intent that was started for it.
     */
    private Intent editorIntent;
    private EditorActivity editor;

    /** A 200x100 photo, left half LEFT and right half RIGHT, as the camera stores it; the crop screen's edit button opens the editor. */
    @Before
    public void openEditorFromCropScreen() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(RIGHT);
        Paint paint = new Paint();
        paint.setColor(LEFT);
        // A rectangle from 0 to 100 fills columns 0 to 99, so the left half is LEFT and columns
        // 100 to 199 keep RIGHT from eraseColor.
        new Canvas(photo).drawRect(0, 0, 100, 100, paint);
        path = CurrentBitmap.getDefaultPath(context);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the colours read back are the ones drawn; the quality argument
            // has no effect for PNG.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        original = Files.readAllBytes(Paths.get(path));
        CurrentBitmap.putPathAndRecycleBitmap(context, path);

        crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        ImageView cropImage = crop.findViewById(R.id.cropImage);
        // The crop screen shows the photo asynchronously, so the edit button is pressed only once
        // its image view has a drawable.
        Wait.until("photo shown", () -> cropImage.getDrawable() != null);
        crop.findViewById(R.id.editButton).performClick();
        editorIntent = shadowOf(crop).getNextStartedActivityForResult().intent;
        editor = Robolectric.buildActivity(EditorActivity.class, editorIntent).setup().get();
        settle();
    }

    /**
     * Runs every main-looper task due within one second of Robolectric's paused clock, letting
     * delayed posts from the editor finish before a test looks at the result.
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void tap(int id) {
        editor.findViewById(id).performClick();
        settle();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.editableImage)).getDrawable()).getBitmap();
    }

    /**
     * Compares the blue (shift 0), green (8) and red (16) bytes with a delta of one and never
     * looks at alpha; for example 0xFF97643C passes for an expected 0xFF96643C. The actual colour
     * in hex is the failure message.
     */
    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 1);
        }
    }

    @Test
    public void rotatingRightAndSavingStoresTheTurnedPhotoAndTheCropScreenShowsIt() {
        tap(R.id.rotateRight);
        tap(R.id.saveButton);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's result is delivered to the crop screen by hand, as the framework would on
        // return.
        shadowOf(crop).receiveResult(editorIntent, Activity.RESULT_OK, null);
        Bitmap onCropScreen = ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.cropImage)).getDrawable()).getBitmap();
        // Turning a 200x100 photo by a quarter gives 100x200.
        assertEquals(100, onCropScreen.getWidth());
        assertEquals(200, onCropScreen.getHeight());
        // The file may be written after the result arrives, so it is polled until it decodes with
        // the turned size.
        Wait.until("turned photo written", () -> {
            Bitmap saved = BitmapFactory.decodeFile(path);
            return saved != null && saved.getWidth() == 100 && saved.getHeight() == 200;
        });
        // turned clockwise: the left half is now on top
        Bitmap saved = BitmapFactory.decodeFile(path);
        // New pixel (x, y) comes from old pixel (y, 99 - x): (50, 20) from (20, 49) in the left
        // half, and (50, 180) from (180, 49) in the right half.
        assertColor(LEFT, saved.getPixel(50, 20));
        assertColor(RIGHT, saved.getPixel(50, 180));
    }

    @Test
    public void grayFilterMakesGrayPixels() {
        tap(R.id.filter_menu_button_container);
        tap(R.id.gray_mode);

        // (10, 10) lies in the LEFT half, colour (150, 100, 60).
        int pixel = shown().getPixel(10, 10);
        // Weighted luminance: 44.85 + 58.7 + 6.84 = 110.39, rounded to 110, so the pixel should be
        // (110, 110, 110).
        int gray = Math.round(0.299f * 150 + 0.587f * 100 + 0.114f * 60);
        assertColor(Color.rgb(gray, gray, gray), pixel);
    }

    @Test
    public void contrastScalesAroundMiddleGrayAndBrightnessAddsToIt() {
        // Progress 150 is expected to scale each LEFT channel by 1.5 around 128: red 1.5*22+128 =
        // 161, green 1.5*(-28)+128 = 86, blue 1.5*(-68)+128 = 26. No settle follows setProgress,
        // so the displayed bitmap must change synchronously.
        tap(R.id.color_correction_menu_button_container);
        ((SeekBar) editor.findViewById(R.id.contrastSeekBar)).setProgress(150);
        // 1.5 * (v - 128) + 128
        assertColor(Color.rgb(161, 86, 26), shown().getPixel(10, 10));
        ((SeekBar) editor.findViewById(R.id.brightnessSeekBar)).setProgress(230);
        // Brightness progress 230 is expected to add 30 to each contrasted channel: 161, 86, 26
        // become 191, 116, 56.
        assertColor(Color.rgb(191, 116, 56), shown().getPixel(10, 10));
    }

    /** Drags the frame's top-left corner from the photo's top-left corner on screen to (x, y) in photo pixels. */
    private View dragTopLeftCorner(float toX, float toY) {
        // The crop frame is taken to be the container's last child, the view on top once crop mode
        // is open.
        tap(R.id.crop_menu_button_container);
        ImageView image = editor.findViewById(R.id.editableImage);
        FrameLayout container = editor.findViewById(R.id.editableContainer);
        View frame = container.getChildAt(container.getChildCount() - 1);
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        // The image matrix places the bitmap inside the view; adding the padding gives the photo's
        // top-left corner in the coordinates the frame receives.
        float left = m[Matrix.MTRANS_X] + image.getPaddingLeft();
        float top = m[Matrix.MTRANS_Y] + image.getPaddingTop();
        long now = SystemClock.uptimeMillis();
        // The press starts exactly on the photo's corner so it catches the corner; all three
        // events share one timestamp.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left, top, 0));
        // Photo pixels become view pixels through the matrix scale: with scale 2 and a left edge
        // at 10, toX 100 lands at x 210.
        float x = left + toX * m[Matrix.MSCALE_X];
        float y = top + toY * m[Matrix.MSCALE_Y];
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // as the screen draws it
        frame.draw(new Canvas(Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888)));
        return frame;
    }

    @Test
    public void cropKeepsTheFramedPartAndRestoreBringsTheOriginalSizeBack() {
        // Moving the corner to (100, 0) leaves the frame over columns 100 to 199, the RIGHT half,
        // so the crop is 100x100 and RIGHT throughout.
        dragTopLeftCorner(100, 0);
        tap(R.id.applyCrop);

        Bitmap cropped = shown();
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        assertColor(RIGHT, cropped.getPixel(5, 50));

        // Restoring brings back the full 200x100 photo, whose column 5 is LEFT again.
        tap(R.id.restoreOriginalSize);
        assertEquals(200, shown().getWidth());
        assertEquals(100, shown().getHeight());
        assertColor(LEFT, shown().getPixel(5, 50));
    }

    @Test
    public void tooSmallFrameGivesTheAreaAlert() {
        // Pulling the top-left corner onto the bottom-right one at (200, 100) collapses the frame
        // to no area; the crop is refused with an alert and the photo keeps its width.
        dragTopLeftCorner(200, 100);
        tap(R.id.applyCrop);

        TextView body = ShadowDialog.getLatestDialog().findViewById(R.id.body);
        assertEquals(context.getString(R.string.alert_crop_small_area_text), body.getText().toString());
        assertEquals(200, shown().getWidth());
    }

    @Test
    public void closingWithoutSavingLeavesTheFileAsItWas() throws Exception {
        tap(R.id.rotateRight);
        ArrayList<View> close = new ArrayList<>();
        // The close control is looked up by its content description, the cancel string, and the
        // first match is pressed.
        editor.getWindow().getDecorView().findViewsWithText(close, context.getString(R.string.cancel), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        // The rotation was never saved, so the file must still hold the bytes read in setup.
        assertArrayEquals(original, Files.readAllBytes(Paths.get(path)));
    }
}
