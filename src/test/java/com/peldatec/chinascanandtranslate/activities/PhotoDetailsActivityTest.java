package com.peldatec.chinascanandtranslate.activities;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.Wait;
import com.peldatec.chinascanandtranslate.dataBase.DBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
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
    public void scanOpensRenamesAndShares() throws Exception {
        byte[] image = {1, 2, 3};
        File scan = new File(app.getFilesDir(), "a.jpg");
        Files.write(scan.toPath(), image);
        DBUtils.saveImage(scan.getPath());
        // Android starts the manifest's providers with the app, Robolectric only when one is used
        app.getContentResolver().acquireContentProviderClient(Uri.parse("content://" + app.getPackageName() + ".com.squareup.picasso")).close();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("gdpr_was_shown", true).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra(MainActivity.OPENED_FROM_SPLASH, true)).setup().get();
        main.findViewById(R.id.menuScansButton).performClick();
        Wait.until("the scans list", () -> main.findViewById(R.id.scans_fragment_recycler_view) != null
                && ((RecyclerView) main.findViewById(R.id.scans_fragment_recycler_view)).getChildCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ((RecyclerView) main.findViewById(R.id.scans_fragment_recycler_view)).getChildAt(1).performClick();

        PhotoDetailsActivity details = Robolectric.buildActivity(PhotoDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView title = details.findViewById(R.id.title);
        assertEquals("a.jpg", title.getText().toString());

        shadowOf(details).clickMenuItem(R.id.action_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.alert_rename_edit_text);
        assertEquals("a.jpg", name.getText().toString());
        name.setText("b.jpg");
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("b.jpg", title.getText().toString());
        File renamed = new File(app.getFilesDir(), "b.jpg");
        assertFalse(scan.exists());
        assertEquals(Collections.singletonList(renamed), DBUtils.getAllFiles());

        shadowOf(details).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.peldatec.chinascanandtranslate/files/b.jpg", uri.toString());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(image, in.readAllBytes());
        }
        details.findViewById(R.id.back_arrow).performClick();
        assertTrue(details.isFinishing());
    }
}
