/*
 * Shows one or more images in a swipeable pager, with a toolbar title, a banner ad and menu
 * actions for renaming, sharing, text recognition and editing. The state (isFileType, name, paths)
 * comes from the launching intent on first creation and from the saved bundle after recreation,
 * and onSaveInstanceState writes it back under the same keys. Menu actions work on the page
 * currently shown. Recognition and editing put a mutable copy of that page's bitmap into
 * CurrentBitmap before opening the next screen, and an OK result from the editor puts the edited
 * bitmap back into the current page.
 */
package com.peldatec.chinascanandtranslate.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.adapters.PhotoDetailsAdapter;
import com.peldatec.chinascanandtranslate.fragments.PhotoDetailsItemFragment;
import com.peldatec.chinascanandtranslate.utils.AlertUtils;
import com.peldatec.chinascanandtranslate.utils.CurrentBitmap;
import com.peldatec.chinascanandtranslate.utils.EventsUtils;
import com.peldatec.chinascanandtranslate.utils.Utils;
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils;
import com.peldatec.chinascanandtranslate.utils.ads.GDPRAlert;
import com.peldatec.chinascanandtranslate.utils.ads.interfaces.AdsInterface;

import java.io.File;

public class PhotoDetailsActivity extends ActivityWithDefaultPurchaseResultImplementation
        implements AlertUtils.FileRenamedInterface, AdsInterface {

    /**
     * Extra keys a caller sets: the path array, whether those paths are files, and the display
     * name used when they are not.
     */
    public static final String INTENT_PATH_KEY = "paths";
    public static final String INTENT_IS_FILE_KEY = "is_file_key";
    public static final String INTENT_NAME_KEY = "name_key";

    ImageView backArrow;
    TextView title;
    FrameLayout adContainer;
    Toolbar toolbar;

    /**
     * When true, the title is the first path's file name and renaming rewrites that path;
     * otherwise name is a separate label and paths stay unchanged.
     */
    private boolean isFileType;
    private String name;
    String[] paths;
    private PhotoDetailsAdapter adapter;
    private ViewPager mViewPager;
    /**
     * Request code for the editor, checked in onActivityResult so that other results are ignored.
     */
    static final int EDITOR_RESULT = 14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_details);

        adContainer = findViewById(R.id.adContainer);
        toolbar = findViewById(R.id.toolbar);
        title = findViewById(R.id.title);
        backArrow = findViewById(R.id.back_arrow);
        toolbar.setTitle("");

        // A null bundle means a fresh launch; after recreation the saved state is used and the
        // intent is not read again.
        if (savedInstanceState == null) {
            initFromIntent();
        } else {
            initFromBundle(savedInstanceState);
        }

        title.setText(name);
        setSupportActionBar(toolbar);

        // The adapter builds its pages from paths, and the pager index is used as an index into
        // the same array.
        adapter = new PhotoDetailsAdapter(getSupportFragmentManager(), paths);

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(adapter);
        // Keeps three pages on each side of the current one alive instead of the default one.
        mViewPager.setOffscreenPageLimit(3);

        GDPRAlert.show(this,null);
    }

    void initFromIntent(){
        Intent intent = getIntent();

        isFileType = intent.getBooleanExtra(INTENT_IS_FILE_KEY, false);
        // A file-type launch needs at least one path, because the title reads paths[0].
        paths = getIntent().getStringArrayExtra(INTENT_PATH_KEY);

        //For a file, the title is the name of the first file
        if (isFileType)
            name = new File(paths[0]).getName();
        else
            name = intent.getStringExtra(INTENT_NAME_KEY);
    }

    /**
     * These keys must match the ones written in onSaveInstanceState.
     */
    void initFromBundle(Bundle savedInstanceState) {
        isFileType = savedInstanceState.getBoolean("isFileType");
        name = savedInstanceState.getString("name");
        paths = savedInstanceState.getStringArray("paths");
    }


    @Override
    protected void onResume(){
        super.onResume();
        // If ads are already available, the banner is attached now; otherwise this activity
        // registers so that AdsUtils can call adWasInitializedOrRemoved later.
        if (AdsUtils.isEnable())adWasInitializedOrRemoved(true);
        else AdsUtils.setAdsInterface(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listener here stops ad callbacks reaching a paused activity; onResume
        // registers again.
        AlertUtils.dismissAlerts();
        AdsUtils.setAdsInterface(null);
        if (AdsUtils.isEnable())AdsUtils.getInstance().onPause(getApplicationContext());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("isFileType",isFileType);
        outState.putString("name",name);
        outState.putStringArray("paths",paths);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every action except rename uses this page index to pick the path or fragment.
        int position = mViewPager.getCurrentItem();

        Bitmap bitmap;
        switch (item.getItemId()) {
            case R.id.action_rename:
                // For files the full first path is passed, otherwise the display name; the new
                // name comes back through fileRenamed.
                AlertUtils.showRenameAlert(this, !isFileType, -1L, isFileType ? paths[0] : name, this);
                break;
            case R.id.action_share:
                Intent share = new Intent(Intent.ACTION_SEND);
                // The read grant lets the receiving app open the content URI, and the FileProvider
                // authority is the package name, so a provider must be declared with that
                // authority.
                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setType("image/*");
                Uri contentUri = FileProvider.getUriForFile(this, getPackageName(), new File(paths[position]));
                share.putExtra(Intent.EXTRA_STREAM, contentUri);

                Utils.startActivityIfPossible(this, Intent.createChooser(share, getString(R.string.shareItemVia)));

                EventsUtils.shareEvent();
                break;
            case R.id.action_recognition:

                // The copy is mutable ARGB_8888, so the next screen can change it without touching
                // the bitmap the fragment shows.
                bitmap = adapter.getRegisteredFragment(position).getBitmap()
                        .copy(Bitmap.Config.ARGB_8888, true);
                CurrentBitmap.putPathAndBitmap(this, bitmap, paths[position]);
                startActivity(new Intent(this, CropActivity.class));


                break;
            case R.id.action_edit:
                bitmap = adapter.getRegisteredFragment(position).getBitmap()
                        .copy(Bitmap.Config.ARGB_8888, true);
                CurrentBitmap.putPathAndBitmap(this, bitmap, paths[position]);
                startActivityForResult(new Intent(this, EditorActivity.class), EDITOR_RESULT);
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == EDITOR_RESULT) {

            // The edited bitmap always goes to the page shown now, which is assumed to be the page
            // that was opened for editing.
            PhotoDetailsItemFragment photoDetailsItemFragment = adapter.getRegisteredFragment(mViewPager.getCurrentItem());

            // If no fragment is registered for the current page, the edited bitmap is not shown.
            if (photoDetailsItemFragment!=null){
                photoDetailsItemFragment.putBitmap(CurrentBitmap.getBitmap(this).copy(Bitmap.Config.ARGB_8888, true));
            }

        }
    }

    @Override
    public void fileRenamed(String newName) {
        name = newName;
        if (isFileType) {
            // Keeps the directory and swaps the file name, e.g. "/a/b/img.jpg" with "new.jpg"
            // gives "/a/b/new.jpg"; a path with no '/' gives lastIndexOf -1, so the whole path
            // becomes newName.
            paths[0] = paths[0].substring(0, paths[0].lastIndexOf('/') + 1) + newName;
            adapter.firstPathWasRenamed(paths);
        }
        title.setText(name);
    }

    @Override
    public void adWasInitializedOrRemoved(boolean active) {
        if (active) {
            AdsUtils adsUtils = AdsUtils.getInstance();
            adsUtils.switchToBannerMode(this);
            // onResume can run many times, so the banner view is added only while the container is
            // empty.
            if (adContainer.getChildCount() == 0) {
                adContainer.addView(adsUtils.getBannerView(() -> {
                    return PhotoDetailsActivity.this;
                }));
            }
            adsUtils.onResume(getApplicationContext());
        }
    }

    /**
     * Closes the screen; the View parameter lets it serve as a click handler.
     */
    public void closeClickListener(View v) {
        finish();
    }
}
