/*
 * Hosts the app's four screens (camera, texts, scans and settings) in one fragment container,
 * switched from a navigation drawer. The fragments array caches one fragment per screen and
 * currentFragmentID chooses which is shown; toolbar option clicks and back presses go to that
 * fragment. On a fresh start onCreate only picks the camera fragment, and onCloseGDPR puts it into
 * the container once the GDPR alert closes. Fragments call changeMenu and changeMenuEnabled to set
 * the toolbar title, its menu and which items are enabled. Subscription banner results and
 * purchase results update the GDPR alert, the drawer premium buttons and the settings screen.
 */
package com.peldatec.chinascanandtranslate.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.activities.banner.SubscriptionBannerActivity;
import com.peldatec.chinascanandtranslate.adapters.ScansTextsAdapter;
import com.peldatec.chinascanandtranslate.fragments.CameraFragment;
import com.peldatec.chinascanandtranslate.fragments.ScansFragment;
import com.peldatec.chinascanandtranslate.fragments.SettingsFragment;
import com.peldatec.chinascanandtranslate.fragments.TextsFragment;
import com.peldatec.chinascanandtranslate.interfaces.ChangeMenuListener;
import com.peldatec.chinascanandtranslate.interfaces.MenuClickListener;
import com.peldatec.chinascanandtranslate.interfaces.OnBackPressedInterface;
import com.peldatec.chinascanandtranslate.newsettings.SettingsList;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.VoiceOutput;
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils;
import com.peldatec.chinascanandtranslate.utils.ads.GDPRAlert;
import com.peldatec.chinascanandtranslate.utils.ads.interfaces.GDPRAlertInterface;
import com.peldatec.chinascanandtranslate.utils.purchase.PurchaseStatus;

public class MainActivity extends ActivityWithDefaultPurchaseResultImplementation implements View.OnClickListener, ChangeMenuListener {


    /**
     * These four values index fragments and currentFragmentID, and setSelectedMenuItem maps each
     * of them to one drawer button.
     */
    public static final int CAMERA_FRAGMENT = 0;
    public static final int TEXTS_FRAGMENT = 1;
    public static final int SCANS_FRAGMENT = 2;
    public static final int SETTINGS_FRAGMENT = 3;
    /**
     * Intent extra; when true on a fresh start, onCreate adds one to the stored app-open count.
     */
    public static final String OPENED_FROM_SPLASH = "from_splash";

    /**
     * Distinct request codes let onActivityResult tell whether the GDPR OK button or the ad-free
     * button opened the subscription banner.
     */
    static final int REQUEST_CODE_SUBSCRIPTION_BANNER_BY_OK_BUTTON = 1121;
    static final int REQUEST_CODE_SUBSCRIPTION_BANNER_BY_AD_FREE_BUTTON = 1122;

    DrawerLayout drawer;
    Toolbar toolbar;
    LinearLayout menuCameraButton, menuResultsButton, menuScansButton, menuSettingsButton;
    Menu menu;
    /**
     * Menu resource last passed to changeMenu, with 0 meaning no menu; onCreateOptionsMenu
     * inflates it again whenever the options menu is rebuilt.
     */
    int menuID;
    /**
     * Entries stay null until their screen is first opened and are then reused, so a screen keeps
     * its fragment across drawer switches; each entry is cast to Fragment when shown.
     */
    OnBackPressedInterface[] fragments = new OnBackPressedInterface[4];
    int currentFragmentID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        menuCameraButton = drawer.findViewById(R.id.menuCameraButton);
        menuResultsButton = drawer.findViewById(R.id.menuResultsButton);
        menuScansButton = drawer.findViewById(R.id.menuScansButton);
        menuSettingsButton = drawer.findViewById(R.id.menuSettingsButton);

        menuCameraButton.setOnClickListener(this);
        menuResultsButton.setOnClickListener(this);
        menuScansButton.setOnClickListener(this);
        menuSettingsButton.setOnClickListener(this);

        // Builds the SettingsList singleton on a background thread rather than on the UI thread.
        new Thread(() -> SettingsList.getInstance(this)).start();

        // Counts only fresh launches from the splash screen; a recreation, for example after
        // rotation, has a non-null bundle and is skipped, so a stored 4 becomes 5 once per launch.
        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra(OPENED_FROM_SPLASH, false)) {
                SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
                int number = sharedPreferencesUtils.getInt(SharedPreferencesUtils.NUMBER_APP_OPENED_KEY, 0);
                number++;
                sharedPreferencesUtils.putInt(SharedPreferencesUtils.NUMBER_APP_OPENED_KEY, number).apply();
            }
        }

        // Only the fragment that was visible is restored, under the index saved by
        // onSaveInstanceState; the other slots stay null and are rebuilt on demand. If nothing was
        // restored, that slot falls back to a new CameraFragment.
        if (savedInstanceState != null) {
            currentFragmentID = savedInstanceState.getInt("currentID");
            FragmentManager fm = getSupportFragmentManager();
            fragments[currentFragmentID] = (OnBackPressedInterface) fm.getFragment(savedInstanceState, "lastFragment");

            if (fragments[currentFragmentID] == null)
                fragments[currentFragmentID] = new CameraFragment();
        } else {
            currentFragmentID = CAMERA_FRAGMENT;
            fragments[currentFragmentID] = new CameraFragment();
        }

        // No fragment transaction happens in onCreate itself; the chosen fragment enters the
        // container in onCloseGDPR.
        GDPRAlert.show(this, gdprAlertInterface);
    }


    //    GDPR
    GDPRAlertInterface gdprAlertInterface = new GDPRAlertInterface() {
        @Override
        public void onCloseGDPR() {
            gdprAlertInterface = null;
            // commitAllowingStateLoss does not throw if the activity state has already been saved;
            // the transaction may then be lost on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, (Fragment) fragments[currentFragmentID]).commitAllowingStateLoss();
            setSelectedMenuItem(currentFragmentID);
        }

        @Override
        public void onClickOkButton() {
            // The first OK press opens the subscription banner; after the user has opened it once
            // through the ad-free button, OK closes the alert directly.
            if (SharedPreferencesUtils.getInstance(MainActivity.this).getBoolean("user_opened_banner", false)) {
                GDPRAlert.hide(MainActivity.this, gdprAlertInterface, false);
            } else {
                startActivityForResult(getIntentForSubscription("Purchase_sn_start_success", true), REQUEST_CODE_SUBSCRIPTION_BANNER_BY_OK_BUTTON);
            }
        }

        @Override
        public void onClickAdFreeButton() {
            // The flag is written before the banner starts, so a later OK press skips the banner.
            SharedPreferencesUtils.getInstance(MainActivity.this).putBoolean("user_opened_banner", true).apply();
            startActivityForResult(getIntentForSubscription("GDPR_purchase_success", true), REQUEST_CODE_SUBSCRIPTION_BANNER_BY_AD_FREE_BUTTON);
        }
    };

    /**
     * Takes a View, the signature used by layout onClick handlers, and opens the banner without
     * waiting for a result and not as a start banner.
     */
    public void openInApp(View view) {
        startActivity(getIntentForSubscription("Purchase_deck_success", false));
    }

    /**
     * Every banner opened from here hides its ad button; isStartBanner is true for launches from
     * the GDPR alert and false for openInApp.
     */
    private Intent getIntentForSubscription(String openedType, boolean isStartBanner) {
        Intent intent = new Intent(this, SubscriptionBannerActivity.class);
        intent.putExtra("openedType", openedType);
        intent.putExtra("needHideAdButton", true);
        intent.putExtra("isStartBanner", isStartBanner);
        return intent;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Only the camera title is reset on resume; other screens set their own title through
        // changeMenu.
        if (currentFragmentID == CAMERA_FRAGMENT)
            if (toolbar != null)
                toolbar.setTitle(getString(R.string.camera));

        // Runs on each resume because the premium status may have changed while another activity
        // was in front.
        updateDrawerPremiumButton();
    }

    /**
     * Shows exactly one of the purchased badge and the get-premium button, based on
     * PurchaseStatus.
     */
    private void updateDrawerPremiumButton() {
        if (PurchaseStatus.isPremiumVersion(this)) {
            findViewById(R.id.main_menu_purchased).setVisibility(View.VISIBLE);
            findViewById(R.id.main_menu_get_premium).setVisibility(View.GONE);
        } else {
            findViewById(R.id.main_menu_get_premium).setVisibility(View.VISIBLE);
            findViewById(R.id.main_menu_purchased).setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (AdsUtils.isEnable())
            AdsUtils.getInstance().onDestroy(getApplicationContext());

        VoiceOutput.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the visible fragment is saved, matching what onCreate restores.
        outState.putInt("currentID", currentFragmentID);

        // putFragment throws IllegalStateException for a fragment not in the FragmentManager, such
        // as the camera fragment before the GDPR alert has closed; that case is swallowed and only
        // the index is saved.
        try {
            if (fragments[currentFragmentID] != null)
                getSupportFragmentManager().putFragment(outState, "lastFragment", (Fragment) fragments[currentFragmentID]);
        } catch (Exception ignored) {}
    }

    /**
     * Clears all four buttons, then selects the one matching fragmentId; an id outside 0 to 3
     * leaves none selected.
     */
    private void setSelectedMenuItem(int fragmentId) {
        menuCameraButton.setSelected(false);
        menuResultsButton.setSelected(false);
        menuScansButton.setSelected(false);
        menuSettingsButton.setSelected(false);

        switch (fragmentId) {
            case CAMERA_FRAGMENT:
                menuCameraButton.setSelected(true);
                break;
            case TEXTS_FRAGMENT:
                menuResultsButton.setSelected(true);
                break;
            case SCANS_FRAGMENT:
                menuScansButton.setSelected(true);
                break;
            case SETTINGS_FRAGMENT:
                menuSettingsButton.setSelected(true);
                break;
        }
    }

    /**
     * Switching on resource ids needs this lint suppression because ids are not constants in
     * library modules.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Each case sets the current screen, highlights its button and creates the fragment only
        // on first use.
        switch (view.getId()) {
            case R.id.menuCameraButton:
                currentFragmentID = CAMERA_FRAGMENT;
                setSelectedMenuItem(CAMERA_FRAGMENT);
                if (fragments[currentFragmentID] == null)
                    fragments[currentFragmentID] = new CameraFragment();
                break;

            case R.id.menuResultsButton:
                currentFragmentID = TEXTS_FRAGMENT;
                setSelectedMenuItem(TEXTS_FRAGMENT);
                if (fragments[currentFragmentID] == null)
                    fragments[currentFragmentID] = new TextsFragment();
                break;

            case R.id.menuScansButton:
                currentFragmentID = SCANS_FRAGMENT;
                setSelectedMenuItem(SCANS_FRAGMENT);
                if (fragments[currentFragmentID] == null)
                    fragments[currentFragmentID] = new ScansFragment();
                break;

            case R.id.menuSettingsButton:
                currentFragmentID = SETTINGS_FRAGMENT;
                setSelectedMenuItem(SETTINGS_FRAGMENT);
                if (fragments[currentFragmentID] == null)
                    fragments[currentFragmentID] = new SettingsFragment();
                break;
        }

        // A view id not matched above still replaces the container with the current fragment;
        // plain commit() throws if called after the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, (Fragment) fragments[currentFragmentID]).commit();

        closeDrawer();
    }

    /**
     * The system calls this when the menu is built or invalidated; the kept reference lets
     * changeMenu and changeMenuEnabled edit items later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        menu.clear();

        if (menuID != 0) getMenuInflater().inflate(menuID, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every option click goes to the current fragment, which is cast to MenuClickListener; a
        // fragment without that interface makes the cast throw ClassCastException.
        MenuClickListener listener = (MenuClickListener) fragments[currentFragmentID];
        listener.menuClick(item.getItemId());

        return true;
    }

    /**
     * Returns false when the drawer was open and is now closing and true when it was already
     * closed, so onBackPressed lets a back press with an open drawer only close it.
     */
    public boolean closeDrawer() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (closeDrawer()) {
            if (fragments[currentFragmentID] == null) {
                super.onBackPressed();
            } else {
                // Any code other than CLOSE_FRAGMENT or SEND_TO_ACTIVITY uses up the back press and
                // does nothing more.
                switch (fragments[currentFragmentID].onBack()) {
                    case OnBackPressedInterface.CLOSE_FRAGMENT:  //код 1 - то есть работу с бэкомм обработал фрагмент и нужно перейти на камеру
                        // Returns to the camera screen, creating its fragment if it was never
                        // opened, and highlights the camera button.
                        currentFragmentID = CAMERA_FRAGMENT;
                        if (fragments[CAMERA_FRAGMENT] == null)
                            fragments[CAMERA_FRAGMENT] = new CameraFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, (Fragment) fragments[currentFragmentID]).commit();
                        closeDrawer();

                        setSelectedMenuItem(currentFragmentID);
                        break;
                    case OnBackPressedInterface.SEND_TO_ACTIVITY:  //код 2 - то есть фрагмент ничего не обработал и можно вернуть метод в его обычный вид
                        super.onBackPressed();
                        break;
                }
            }
        }
    }

    /**
     * Fragments call this on becoming active. The new menuId is stored even when no menu exists
     * yet, so onCreateOptionsMenu inflates it later; a null title keeps the old one, and menuId 0
     * leaves the menu empty.
     */
    @Override
    public void changeMenu(String title, int menuId) {
        if (this.menu != null) menu.clear();

        if (title != null)
            toolbar.setTitle(title);

        if (menuId != 0) {
            if (this.menu != null) getMenuInflater().inflate(menuId, this.menu);
        }


        this.menuID = menuId;
    }


    @Override
    public void changeMenuEnabled(int selectionType) {
        // Nothing happens before onCreateOptionsMenu has supplied the menu.
        if (menu == null) return;

        // The codes come from the scans list (SELECTED_NONE to SELECTED_FOLDER_FOLDER) and the texts
        // list (SELECTED_NONE, SELECTED_TEXT, SELECTED_TEXT_TEXT)
        if (menu.findItem(R.id.scans_menu_combine) != null && menu.findItem(R.id.scans_menu_delete) != null
                && menu.findItem(R.id.scans_menu_rename) != null && menu.findItem(R.id.scans_menu_recombine) != null) {
            // All four scans items being present means the scans menu is inflated; a code not
            // listed below leaves the items as they were.
            switch (selectionType) {
                // SELECTED_NONE disables every scans item.
                case ScansTextsAdapter.SELECTED_NONE:
                    menu.findItem(R.id.scans_menu_combine).setEnabled(false);
                    menu.findItem(R.id.scans_menu_delete).setEnabled(false);
                    menu.findItem(R.id.scans_menu_recombine).setEnabled(false);
                    menu.findItem(R.id.scans_menu_rename).setEnabled(false);
                    break;

                // SELECTED_FILE enables delete and rename only.
                case ScansTextsAdapter.SELECTED_FILE:
                    menu.findItem(R.id.scans_menu_combine).setEnabled(false);
                    menu.findItem(R.id.scans_menu_delete).setEnabled(true);
                    menu.findItem(R.id.scans_menu_recombine).setEnabled(false);
                    menu.findItem(R.id.scans_menu_rename).setEnabled(true);
                    break;

                // SELECTED_FOLDER enables delete, recombine and rename.
                case ScansTextsAdapter.SELECTED_FOLDER:
                    menu.findItem(R.id.scans_menu_combine).setEnabled(false);
                    menu.findItem(R.id.scans_menu_delete).setEnabled(true);
                    menu.findItem(R.id.scans_menu_recombine).setEnabled(true);
                    menu.findItem(R.id.scans_menu_rename).setEnabled(true);
                    break;

                // SELECTED_FILE_FOLDER and SELECTED_FILE_FILE enable combine and delete only.
                case ScansTextsAdapter.SELECTED_FILE_FOLDER:
                case ScansTextsAdapter.SELECTED_FILE_FILE:
                    menu.findItem(R.id.scans_menu_combine).setEnabled(true);
                    menu.findItem(R.id.scans_menu_delete).setEnabled(true);
                    menu.findItem(R.id.scans_menu_recombine).setEnabled(false);
                    menu.findItem(R.id.scans_menu_rename).setEnabled(false);
                    break;

                // SELECTED_FOLDER_FOLDER enables everything except rename.
                case ScansTextsAdapter.SELECTED_FOLDER_FOLDER:
                    menu.findItem(R.id.scans_menu_combine).setEnabled(true);
                    menu.findItem(R.id.scans_menu_delete).setEnabled(true);
                    menu.findItem(R.id.scans_menu_recombine).setEnabled(true);
                    menu.findItem(R.id.scans_menu_rename).setEnabled(false);
                    break;
            }
        } else {
            // Reached when any scans item is missing; with neither menu inflated the call does
            // nothing.
            if (menu.findItem(R.id.text_menu_delete) != null && menu.findItem(R.id.text_menu_rename) != null) {
                switch (selectionType) {
                    // SELECTED_NONE disables both text items, SELECTED_TEXT enables both, and
                    // SELECTED_TEXT_TEXT enables delete only.
                    case ScansTextsAdapter.SELECTED_NONE:
                        menu.findItem(R.id.text_menu_rename).setEnabled(false);
                        menu.findItem(R.id.text_menu_delete).setEnabled(false);
                        break;
                    case ScansTextsAdapter.SELECTED_TEXT:
                        menu.findItem(R.id.text_menu_rename).setEnabled(true);
                        menu.findItem(R.id.text_menu_delete).setEnabled(true);
                        break;
                    case ScansTextsAdapter.SELECTED_TEXT_TEXT:
                        menu.findItem(R.id.text_menu_rename).setEnabled(false);
                        menu.findItem(R.id.text_menu_delete).setEnabled(true);
                        break;
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the GDPR alert has closed, banner results no longer affect anything here.
        if (gdprAlertInterface == null)
            return;

        switch (requestCode) {
            case REQUEST_CODE_SUBSCRIPTION_BANNER_BY_OK_BUTTON:
                // Returning from a banner opened by OK always closes the alert, passing whether
                // the user is now premium.
                GDPRAlert.hide(this, gdprAlertInterface, PurchaseStatus.isPremiumVersion(this));
                break;

            case REQUEST_CODE_SUBSCRIPTION_BANNER_BY_AD_FREE_BUTTON:
                // Returning from a banner opened by the ad-free button closes the alert only if
                // the purchase made the user premium; otherwise the alert stays open.
                if (PurchaseStatus.isPremiumVersion(this))
                    GDPRAlert.hide(this, gdprAlertInterface, true);
                break;
        }
    }

    @Override
    public void onPurchaseResult(boolean isPremium, boolean wasStatusChanged, boolean userMadeRequest, int skuStatusCode) {
        // View updates are posted to the UI thread because this callback may arrive on another
        // thread; they run only when the status changed.
        runOnUiThread(() -> {
            if (wasStatusChanged) {
                updateDrawerPremiumButton();
                if (fragments[currentFragmentID] instanceof SettingsFragment)
                    ((SettingsFragment) fragments[currentFragmentID]).updatePremiumStatus();
            }
        });

        // The superclass call runs right away, possibly before the posted block.
        super.onPurchaseResult(isPremium, wasStatusChanged, userMadeRequest, skuStatusCode);
    }
}
