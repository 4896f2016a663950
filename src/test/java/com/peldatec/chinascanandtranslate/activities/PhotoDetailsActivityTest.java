/*
 * One end-to-end Robolectric scenario for a stored scan. A JPEG is written to the app's files
 * directory and registered through DBUtils. It is then followed from MainActivity's scans list
 * into PhotoDetailsActivity, where recognition, renaming and sharing are exercised in turn.
 * Pictures load asynchronously, so each wait for one goes through showsPicture, which advances the
 * paused clock by 200 ms per poll. The expected bitmap is decoded from the written file, so sameAs
 * compares against JPEG-decoded pixels, not the drawn ones.
 */
package com.peldatec.chinascanandtranslate.activities;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.Wait;
import com.peldatec.chinascanandtranslate.dataBase.DBUtils;
import com.peldatec.chinascanandtranslate.fragments.PhotoDetailsItemFragment;
import com.peldatec.chinascanandtranslate.utils.CurrentBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoDetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void scanShowsItsPictureOpensRecognisesRenamesAndShares() throws Exception {
        File scan = new File(app.getFilesDir(), "a.jpg");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(scan)) {
            // JPEG is lossy, which is why the expected bitmap is decoded back from the file
            // instead of reusing picture.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The exact file bytes, later compared with what the share URI delivers.
        byte[] image = Files.readAllBytes(scan.toPath());
        Bitmap expected = BitmapFactory.decodeFile(scan.getPath());
        DBUtils.saveImage(scan.getPath());
        // Android starts the manifest's providers with the app, Robolectric only when one is used
        app.getContentResolver().acquireContentProviderClient(Uri.parse("content://" + app.getPackageName() + ".com.squareup.picasso")).close();
        // Marks the GDPR dialog as seen so MainActivity opens without it.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("gdpr_was_shown", true).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra(MainActivity.OPENED_FROM_SPLASH, true)).setup().get();
        main.findViewById(R.id.menuScansButton).performClick();
        // The list is expected to hold two rows; the second, index 1, is taken as the scan's row.
        Wait.until("the scans list", () -> main.findViewById(R.id.scans_fragment_recycler_view) != null
                && ((RecyclerView) main.findViewById(R.id.scans_fragment_recycler_view)).getChildCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View row = ((RecyclerView) main.findViewById(R.id.scans_fragment_recycler_view)).getChildAt(1);
        ImageView thumbnail = row.findViewById(R.id.scans_fragment_image);
        Wait.until("the scan's thumbnail", () -> showsPicture(thumbnail));
        // sameAs compares size, config and pixels, so the thumbnail must be the whole 40x30
        // picture, unscaled.
        assertTrue(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().sameAs(expected));
        row.performClick();

        // The details screen is built from the intent the row click started.
        PhotoDetailsActivity details = Robolectric.buildActivity(PhotoDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView title = details.findViewById(R.id.title);
        assertEquals("a.jpg", title.getText().toString());
        Fragment page = details.getSupportFragmentManager().getFragments().get(0);
        Wait.until("the scan's page", () -> showsPicture((ImageView) page.getView()));
        assertTrue(((PhotoDetailsItemFragment) page).getBitmap().sameAs(expected));

        shadowOf(details).clickMenuItem(R.id.action_recognition);
        assertEquals(CropActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // Recognition hands the scan's path and picture to CurrentBitmap before the crop screen
        // starts.
        assertEquals(scan.getPath(), CurrentBitmap.getPath(details));
        assertTrue(CurrentBitmap.getBitmap(details).sameAs(expected));

        shadowOf(details).clickMenuItem(R.id.action_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.alert_rename_edit_text);
        // The rename dialog starts with the current name.
        assertEquals("a.jpg", name.getText().toString());
        name.setText("b.jpg");
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("b.jpg", title.getText().toString());
        // After the rename only the new name exists on disk, and it is the single file DBUtils
        // lists.
        File renamed = new File(app.getFilesDir(), "b.jpg");
        assertFalse(scan.exists());
        assertEquals(Collections.singletonList(renamed), DBUtils.getAllFiles());

        shadowOf(details).clickMenuItem(R.id.action_share);
        // Sharing goes through a chooser; the ACTION_SEND intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.peldatec.chinascanandtranslate/files/b.jpg", uri.toString());
        // Reading the content URI through the resolver must return the original bytes, so the
        // rename kept the file's content unchanged.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(image, in.readAllBytes());
        }
        details.findViewById(R.id.back_arrow).performClick();
        assertTrue(details.isFinishing());
    }

    /**
     * Each call advances the clock 200 ms, then reports whether a decoded bitmap now fills the
     * view; Wait.until keeps calling it until then.
     */
    private static boolean showsPicture(ImageView view) {
        // Picasso hands decoded pictures on in batches after 200 ms of the (paused) clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return view.getDrawable() instanceof BitmapDrawable;
    }
}
