package com.peldatec.chinascanandtranslate.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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


    public static final int CAMERA_FRAGMENT = 0;
    public static final int TEXTS_FRAGMENT = 1;
    public static final int SCANS_FRAGMENT = 2;
    public static final int SETTINGS_FRAGMENT = 3;
    public static final String OPENED_FROM_SPLASH = "from_splash";

    /**
     * These request codes tell onActivityResult which GDPR button opened the subscription banner.
     */
    static final int REQUEST_CODE_SUBSCRIPTION_BANNER_BY_OK_BUTTON = 1121;
    static final int REQUEST_CODE_SUBSCRIPTION_BANNER_BY_AD_FREE_BUTTON = 1122;

    DrawerLayout drawer;
    Toolbar toolbar;
    LinearLayout menuCameraButton, menuResultsButton, menuScansButton, menuSettingsButton;
    Menu menu;
    int menuID;
    /**
     * One slot per fragment constant (0 to 3), so currentFragmentID must stay in that range. Slots
     * are filled lazily and then reused, so a fragment keeps its instance when the user switches
     * away and back.
     */
    OnBackPressedInterface fragment[] = new OnBackPressedInterface[4];
    int currentFragmentID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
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

        new Thread(() -> SettingsList.getInstance(this)).start();

        // The open counter goes up only on a fresh launch from the splash screen, not when the
        // activity is recreated.
        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra(OPENED_FROM_SPLASH, false)) {
                SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
                int number = sharedPreferencesUtils.getInt("number_app_opened", 0);
                number++;
                sharedPreferencesUtils.putInt("number_app_opened", number).apply();
            }
        }

        // Only the fragment that was on screen is restored. The other slots stay null until their
        // drawer item is picked. If the saved fragment is missing, the slot gets a new camera
        // fragment.
        if (savedInstanceState != null) {
            currentFragmentID = savedInstanceState.getInt("currentID");
            FragmentManager fm = getSupportFragmentManager();
            fragment[currentFragmentID] = (OnBackPressedInterface) fm.getFragment(savedInstanceState, "lastFragment");

            if (fragment[currentFragmentID] == null)
                fragment[currentFragmentID] = new CameraFragment();
        } else {
            currentFragmentID = 0;
            fragment[currentFragmentID] = new CameraFragment();
        }

        // The container is not filled here. The first fragment is attached in onCloseGDPR.
        GDPRAlert.show(this, gdprAlertInterface);
    }


    //    GDPR
    GDPRAlertInterface gdprAlertInterface = new GDPRAlertInterface() {
        @Override
        public void onCloseGDPR() {
            // Clearing this reference makes onActivityResult ignore banner results that arrive
            // after the alert has closed.
            gdprAlertInterface = null;
            // commitAllowingStateLoss is used because commit() throws if it runs after the state
            // has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, (Fragment) fragment[currentFragmentID]).commitAllowingStateLoss();
            setSelectedMenuItem(currentFragmentID);
        }

        @Override
        public void onClickOkButton() {
            // If the user already opened the banner through the ad-free button, the OK button
            // closes the alert without showing the banner again.
            if (SharedPreferencesUtils.getInstance(MainActivity.this).getBoolean("user_opened_banner", false)) {
                GDPRAlert.hide(MainActivity.this, gdprAlertInterface, false);
            } else {
                startActivityForResult(getIntentForSubscription("Purchase_sn_start_success", true), REQUEST_CODE_SUBSCRIPTION_BANNER_BY_OK_BUTTON);
            }
        }

        @Override
        public void onClickAdFreeButton() {
            // This flag is set before the banner starts, so a later OK press skips the banner.
            SharedPreferencesUtils.getInstance(MainActivity.this).putBoolean("user_opened_banner", true).apply();
            startActivityForResult(getIntentForSubscription("GDPR_purchase_success", true), REQUEST_CODE_SUBSCRIPTION_BANNER_BY_AD_FREE_BUTTON);
        }
    };

    public void openInApp(View view) {
        // No request code is given, so the result of this banner never reaches onActivityResult.
        startActivity(getIntentForSubscription("Purchase_deck_success", false));
    }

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

        if (currentFragmentID == CAMERA_FRAGMENT)
            if (toolbar != null)
                toolbar.setTitle(getString(R.string.camera));

        updateDrawerPremiumButton();
    }

    /**
     * Exactly one of the two drawer items is visible, depending on premium status.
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
        outState.putInt("currentID", currentFragmentID);

        // putFragment throws if the fragment is not currently in the manager, for example before
        // the GDPR alert has closed. In that case the fragment is not saved, and onCreate falls
        // back to a camera fragment.
        try {
            if (fragment[currentFragmentID] != null)
                getSupportFragmentManager().putFragment(outState, "lastFragment", (Fragment) fragment[currentFragmentID]);
        } catch (Exception ignored) {}
    }

    private void setSelectedMenuItem(int new_selected_item) {
        menuCameraButton.setSelected(false);
        menuResultsButton.setSelected(false);
        menuScansButton.setSelected(false);
        menuSettingsButton.setSelected(false);

        switch (new_selected_item) {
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

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Any other view id still re-commits the current fragment and closes the drawer.
        switch (view.getId()) {
            case R.id.menuCameraButton:
                currentFragmentID = CAMERA_FRAGMENT;
                setSelectedMenuItem(CAMERA_FRAGMENT);
                if (fragment[currentFragmentID] == null)
                    fragment[currentFragmentID] = new CameraFragment();
                break;

            case R.id.menuResultsButton:
                currentFragmentID = TEXTS_FRAGMENT;
                setSelectedMenuItem(TEXTS_FRAGMENT);
                if (fragment[currentFragmentID] == null)
                    fragment[currentFragmentID] = new TextsFragment();
                break;

            case R.id.menuScansButton:
                currentFragmentID = SCANS_FRAGMENT;
                setSelectedMenuItem(SCANS_FRAGMENT);
                if (fragment[currentFragmentID] == null)
                    fragment[currentFragmentID] = new ScansFragment();
                break;

            case R.id.menuSettingsButton:
                currentFragmentID = SETTINGS_FRAGMENT;
                setSelectedMenuItem(SETTINGS_FRAGMENT);
                if (fragment[currentFragmentID] == null)
                    fragment[currentFragmentID] = new SettingsFragment();
                break;
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, (Fragment) fragment[currentFragmentID]).commit();

        closeDrawer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        menu.clear();

        // A menuID of 0 means the current fragment has no menu. The stored id lets a recreated
        // options menu get the fragment's items back.
        if (menuID != 0) getMenuInflater().inflate(menuID, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every fragment that puts items in the toolbar menu must implement MenuClickListener, or
        // this cast throws.
        MenuClickListener listener = (MenuClickListener) fragment[currentFragmentID];
        listener.menuClick(item.getItemId());

        return true;
    }

    /**
     * Returns true when the drawer was already closed and the caller may go on. Returns false when
     * this call closed it, which uses up the back press.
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
            if (fragment[currentFragmentID] == null) {
                super.onBackPressed();
            } else {
                // Any code other than 1 or 2 uses up the back press and does nothing more.
                switch (fragment[currentFragmentID].onBack()) {
                    case 1:  //код 1 - то есть работу с бэкомм обработал фрагмент и нужно перейти на камеру
                        currentFragmentID = CAMERA_FRAGMENT;
                        if (fragment[CAMERA_FRAGMENT] == null)
                            fragment[CAMERA_FRAGMENT] = new CameraFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, (Fragment) fragment[currentFragmentID]).commit();
                        closeDrawer();

                        setSelectedMenuItem(currentFragmentID);
                        break;
                    case 2:  //код 2 - то есть фрагмент ничего не обработал и можно вернуть метод в его обычный вид
                        super.onBackPressed();
                        break;
                }
            }
        }
    }

    @Override
    public void changeMenu(String menu_title, int menu_id) {
        MenuInflater mInflater = getMenuInflater();

        // If the options menu has not been created yet, only menuID is stored. onCreateOptionsMenu
        // inflates it later.
        if (this.menu != null) menu.clear();

        if (menu_title != null)
            toolbar.setTitle(menu_title);

        if (menu_id != 0) {
            if (this.menu != null) mInflater.inflate(menu_id, this.menu);
        }


        this.menuID = menu_id;
    }


    @Override
    public void changeMenuEnabled(int status) {
        if (menu == null) return;

        // status codes come from the scans list (10-15) and the texts list (10, 16, 17)
        if (menu.findItem(R.id.scans_menu_combine) != null && menu.findItem(R.id.scans_menu_delete) != null
                && menu.findItem(R.id.scans_menu_rename) != null && menu.findItem(R.id.scans_menu_recombine) != null) {
            switch (status) {
                // 10 disables every scans item.
                case 10:
                    menu.findItem(R.id.scans_menu_combine).setEnabled(false);
                    menu.findItem(R.id.scans_menu_delete).setEnabled(false);
                    menu.findItem(R.id.scans_menu_recombine).setEnabled(false);
                    menu.findItem(R.id.scans_menu_rename).setEnabled(false);
                    break;

                // 11 enables delete and rename only.
                case 11:
                    menu.findItem(R.id.scans_menu_combine).setEnabled(false);
                    menu.findItem(R.id.scans_menu_delete).setEnabled(true);
                    menu.findItem(R.id.scans_menu_recombine).setEnabled(false);
                    menu.findItem(R.id.scans_menu_rename).setEnabled(true);
                    break;

                // 12 enables delete, recombine and rename.
                case 12:
                    menu.findItem(R.id.scans_menu_combine).setEnabled(false);
                    menu.findItem(R.id.scans_menu_delete).setEnabled(true);
                    menu.findItem(R.id.scans_menu_recombine).setEnabled(true);
                    menu.findItem(R.id.scans_menu_rename).setEnabled(true);
                    break;

                // 13 and 14 enable combine and delete only.
                case 13:
                case 14:
                    menu.findItem(R.id.scans_menu_combine).setEnabled(true);
                    menu.findItem(R.id.scans_menu_delete).setEnabled(true);
                    menu.findItem(R.id.scans_menu_recombine).setEnabled(false);
                    menu.findItem(R.id.scans_menu_rename).setEnabled(false);
                    break;

                // 15 enables everything except rename.
                case 15:
                    menu.findItem(R.id.scans_menu_combine).setEnabled(true);
                    menu.findItem(R.id.scans_menu_delete).setEnabled(true);
                    menu.findItem(R.id.scans_menu_recombine).setEnabled(true);
                    menu.findItem(R.id.scans_menu_rename).setEnabled(false);
                    break;
            }
        } else {
            if (menu.findItem(R.id.text_menu_delete) != null && menu.findItem(R.id.text_menu_rename) != null) {
                switch (status) {
                    // 10 disables both text items, 16 enables both, and 17 enables delete only.
                    case 10:
                        menu.findItem(R.id.text_menu_rename).setEnabled(false);
                        menu.findItem(R.id.text_menu_delete).setEnabled(false);
                        break;
                    case 16:
                        menu.findItem(R.id.text_menu_rename).setEnabled(true);
                        menu.findItem(R.id.text_menu_delete).setEnabled(true);
                        break;
                    case 17:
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

        if (gdprAlertInterface == null)
            return;

        switch (requestCode) {
            case REQUEST_CODE_SUBSCRIPTION_BANNER_BY_OK_BUTTON:
                // The OK-button path always closes the alert and passes whether the user is now
                // premium.
                GDPRAlert.hide(this, gdprAlertInterface, PurchaseStatus.isPremiumVersion(this));
                break;

            case REQUEST_CODE_SUBSCRIPTION_BANNER_BY_AD_FREE_BUTTON:
                // The ad-free path closes the alert only after a purchase. Otherwise the alert
                // stays up.
                if (PurchaseStatus.isPremiumVersion(this))
                    GDPRAlert.hide(this, gdprAlertInterface, true);
                break;
        }
    }

    @Override
    public void onPurchaseResult(boolean isPremium, boolean wasStatusChanged, boolean userMadeRequest, int skuStatusCode) {
        // Views are changed here, so the work is posted to the UI thread. super runs without
        // waiting for it.
        runOnUiThread(() -> {
            if (wasStatusChanged) {
                updateDrawerPremiumButton();
                if (fragment[currentFragmentID] instanceof SettingsFragment)
                    ((SettingsFragment) fragment[currentFragmentID]).updatePremiumStatus();
            }
        });

        super.onPurchaseResult(isPremium, wasStatusChanged, userMadeRequest, skuStatusCode);
    }
}
