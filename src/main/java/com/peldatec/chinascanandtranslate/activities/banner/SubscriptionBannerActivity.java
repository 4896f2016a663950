/*
 * Shows a premium-subscription offer screen in one of two layouts and drives two flows: buying a
 * subscription, and earning 5 free scans by watching a rewarded video or interstitial ad once per
 * day window. A purchase goes from the "get now" tap through an optional login screen, a product
 * query, a price query, a payment-channel dialog, a payment request and then a premium status
 * check, with each answer arriving through one of the implemented callback interfaces. The flags
 * premiumQuerySent and productQuerySent, together with SubscriptionRequests, mark calls in flight,
 * and isCallActive uses them to ignore taps. The activity registers for PurchaseStatus callbacks
 * in onResume and unregisters in onPause.
 */
package com.peldatec.chinascanandtranslate.activities.banner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.adapters.SubscriptionBannerAdapter;
import com.peldatec.chinascanandtranslate.interfaces.ProductsInterface;
import com.peldatec.chinascanandtranslate.interfaces.PurchaseInterface;
import com.peldatec.chinascanandtranslate.utils.AlertUtils;
import com.peldatec.chinascanandtranslate.utils.EventsUtils;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.Utils;
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils;
import com.peldatec.chinascanandtranslate.utils.ads.GDPRAlert;
import com.peldatec.chinascanandtranslate.utils.ads.interfaces.InterstitialInterface;
import com.peldatec.chinascanandtranslate.utils.ads.interfaces.RewardedVideoInterface;
import com.peldatec.chinascanandtranslate.utils.purchase.LoginActivity;
import com.peldatec.chinascanandtranslate.utils.purchase.ProductQuery;
import com.peldatec.chinascanandtranslate.utils.purchase.PurchaseStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import kotlin.Unit;

public class SubscriptionBannerActivity extends AppCompatActivity implements View.OnClickListener, RewardedVideoInterface,
        InterstitialInterface, PurchaseInterface, ProductsInterface, SubscriptionRequests.Listener {

    /**
     * Request code passed to LoginActivity; onActivityResult only handles results that carry this
     * code.
     */
    private static final int LOGIN_ACTIVITY_RESPONSE = 2345;
    /**
     * Intent extra keys read by this activity; OPENED_TYPE is only read when purchase analytics
     * events are sent.
     */
    public static final String IS_START_BANNER = "isStartBanner";
    public static final String OPENED_TYPE = "openedType";
    public static final String NEED_HIDE_AD_BUTTON = "needHideAdButton";

    /**
     * Value written to "scan_attempts" when an ad reward is granted; the stored count is replaced,
     * not added to.
     */
    static final int BONUS_ATTEMPTS = 5;
    /**
     * 24 * 60 * 60 * 1000, used to find the start of the day window that ends at timeAtNextDay.
     */
    static final int MILLISECONDS_IN_DAY = 86400000;

    ImageView closeButton;
    private ConstraintLayout getNowContainer;
    private View getMoreScansContainer;
    TextView getMoreScansText;
    CountDownTimer countDownTimer;
    /**
     * userWatchedVideo is true while the last rewarded video falls inside the current day window;
     * premiumQuerySent marks a status check whose result onPurchaseResult must handle.
     */
    boolean userWatchedVideo, premiumQuerySent;
    /**
     * Both are read from preferences once in onCreate; lastSavedTimeOfRewardedVideo is the ad time
     * that has already been turned into bonus scans.
     */
    long timeAtNextDay;
    long lastSavedTimeOfRewardedVideo;
    /**
     * Set by a WeChat purchase attempt so that the next setPurchaseAndProductsInterface call runs
     * the premium status check.
     */
    boolean needCheckStatus;
    boolean needHideADButton;
    SubscriptionRequests subscriptionRequests;
    private SubscriptionBannerAdapter adapter;
    private boolean productQuerySent;
    private TextView getNowPriceTextView;
    String selectedProductId;
    /**
     * Stays null until the first products response; getProduct and the price queries depend on it.
     */
    private HashMap<String, ProductQuery.Product> products;
    private boolean isStartBanner = false;
    /**
     * Marks a product re-query started from a retry or "update now" alert, so that a successful
     * answer only restores the button instead of going on to a price query.
     */
    private boolean productQueryFromPriceAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        subscriptionRequests = new SubscriptionRequests(this, this);

        Intent intent = getIntent();
        isStartBanner = intent.getBooleanExtra(IS_START_BANNER, false);
        needHideADButton = intent.getBooleanExtra(NEED_HIDE_AD_BUTTON, false);

        // The start layout has no offer list or scans button, so adapter and getMoreScansContainer
        // stay null in that mode.
        if(isStartBanner) {
            setContentView(R.layout.activity_subscription_banner_start);
        } else {
            setContentView(R.layout.activity_subscription_banner_offer);

            TextView purchaseBonuses = findViewById(R.id.purchase_bonuses);
            String bonus = getString(R.string.ad_s_free) + "\n" + getString(R.string.unlimited_recognitions);
            purchaseBonuses.setText(bonus);

            initRecyclerView();

            getMoreScansContainer = findViewById(R.id.getMoreScansContainer);
            getMoreScansText = getMoreScansContainer.findViewById(R.id.getMoreScansText);
            getMoreScansContainer.setOnClickListener(this);
        }
        // Both layouts have these views, and this code hides them in either mode.
        findViewById(R.id.get_now_button).setVisibility(View.GONE);
        findViewById(R.id.sale_description).setVisibility(View.GONE);

        closeButton = findViewById(R.id.closeButton);
        getNowContainer = findViewById(R.id.get_now_button_container);
        getNowPriceTextView = findViewById(R.id.priceInfo);

        SharedPreferencesUtils preferences = SharedPreferencesUtils.getInstance(this);
        timeAtNextDay = preferences.getLong("time_next_day", 0);
        lastSavedTimeOfRewardedVideo = preferences.getLong("last_saved_time_of_rewarded_video", 0);

        closeButton.setOnClickListener(this);
        // Restores the product chosen before the activity was recreated, so a purchase still in
        // progress can go on with it.
        if(savedInstanceState != null) {
            selectedProductId = savedInstanceState.getString("selectedProductId", null);
        }
        // The consent alert is skipped when the ad button is hidden, since no ads are shown on
        // that path.
        if(!needHideADButton) {
            GDPRAlert.show(this, null);
        }
    }

    private void initRecyclerView() {
        RecyclerView offerList = findViewById(R.id.offer_list);
        // The adapter calls this lambda when the selected plan changes, and the price label is
        // updated from the loaded products. getProduct throws if products are not loaded yet.
        // Unit.INSTANCE is returned because the callback type is a Kotlin function.
        adapter = new SubscriptionBannerAdapter(type -> {
            String productID = getProductId(type);
            ProductQuery.Product product = getProduct(productID);
            getNowPriceTextView.setText(String.format(Locale.getDefault(), getString(R.string.yen_sign), product.price));
            return Unit.INSTANCE;
        });
        offerList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user who is already premium has no use for the banner, so it closes before any
        // listeners or ads are set up.
        if(PurchaseStatus.isPremiumVersion(this)) {
            finish();
            return;
        }

        // With the ad button hidden, the lambda skips the day-window and ad logic and only
        // registers for purchase callbacks.
        if(needHideADButton) {
            hideLoading();
            if(getMoreScansContainer != null) {
                getMoreScansContainer.setVisibility(View.GONE);
            }
            setPurchaseAndProductsInterface();
            return;
        }
        long nextVideoForUser = AdsUtils.getTimeOfLastRewardedVideo(this);
        // True when the last rewarded video is later than the start of the current day window.
        // Example: timeAtNextDay 100,000,000 minus 86,400,000 gives 13,600,000, so a video at
        // 20,000,000 counts as watched.
        userWatchedVideo = timeAtNextDay - MILLISECONDS_IN_DAY < nextVideoForUser;

        // A watched video whose time differs from the saved one has not been rewarded yet.
        // addAttempts stores that time, so each video grants scans once, and then the activity
        // closes.
        if(userWatchedVideo && lastSavedTimeOfRewardedVideo != nextVideoForUser) {
            addAttempts(nextVideoForUser);
            return;
        }

        setPurchaseAndProductsInterface();

        if(AdsUtils.isEnable()) {
            AdsUtils ads = AdsUtils.getInstance();
            ads.disableBannerAndNativeMode();
            ads.onResume(getApplicationContext());
        }
        getMoreScansContainer.setOnClickListener(this);
        hideLoading();
        getMoreScansContainer.setVisibility(View.VISIBLE);
        // Time left until the day window ends; the countdown only runs when this is positive and a
        // video was already watched, otherwise the button shows the "get 5 more scans" label.
        long timer = timeAtNextDay - System.currentTimeMillis();
        if (timer > 0 && userWatchedVideo) {
            // The extra second makes up for the minus one in onTick, so the first tick shows the
            // full remaining time and the last tick shows zero.
            countDownTimer = new CountDownTimer(timer + 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: 3,661,500 ms rounds to 3662 s, minus 1 gives 3661 s, which is 1 h,
                    // 1 min and 1 s, shown as "01:01:01".
                    long h = Math.round(millisUntilFinished / 1000.f) - 1;

                    long hours = h / 3600;
                    h = h % 3600;
                    long minutes = h / 60;
                    h = h % 60;

                    getMoreScansText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, h));
                }

                @Override
                public void onFinish() {
                    timerFinished();
                }
            };
            countDownTimer.start();
        } else {
            timerFinished();
        }
    }

    /**
     * "Loading" is shown by hiding the get-now container, which blocks purchase taps; hideLoading
     * shows it again.
     */
    private void showLoading() {
          getNowContainer.setVisibility(View.GONE);
    }

    private void hideLoading() {
        getNowContainer.setVisibility(View.VISIBLE);
    }

    /**
     * If products have never been loaded, a product query runs first; productsResponse then calls
     * checkPrice again, and on that second pass the price query is sent for selectedProductId.
     */
    private void checkPrice() {
        showLoading();
        if(products == null) {
            runProductQuery();
        } else {
            subscriptionRequests.queryPrice(selectedProductId);
        }
    }

    private void runProductQuery() {
        // Set before the request so that productsResponse treats the answer as one this screen
        // asked for, and isCallActive blocks taps until it arrives.
        productQuerySent = true;
        PurchaseStatus.getPurchaseStatus(this).getProducts();
    }

    /**
     * Saving the video time lets the next onResume see this video as already rewarded; the screen
     * closes once the scans are granted.
     */
    private void addAttempts(long lastSavedTimeOfRewardedVideo) {
        final SharedPreferencesUtils preferences = SharedPreferencesUtils.getInstance(this);
        preferences.putInt("scan_attempts", BONUS_ATTEMPTS);
        preferences.putLong("last_saved_time_of_rewarded_video", lastSavedTimeOfRewardedVideo).apply();
        finish();
    }

    void setPurchaseAndProductsInterface() {
        PurchaseStatus purchaseStatus = PurchaseStatus.getPurchaseStatus(this);
        purchaseStatus.setPurchaseInterface(this);
        purchaseStatus.setProductsInterface(this);
        // A check deferred by a WeChat purchase attempt runs here, which onResume reaches once the
        // activity is back in front.
        if (needCheckStatus) {
            checkPurchaseStatus();
        }
    }

    void timerFinished() {
        getMoreScansText.setText(getString(R.string.get_5_more_scans));
        // Clearing the flag lets the next tap on the scans button start a new ad.
        userWatchedVideo = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedProductId", selectedProductId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        final PurchaseStatus status = PurchaseStatus.getPurchaseStatus(this);
        // Unregisters so that purchase and product callbacks no longer reach this screen while it
        // is paused; onResume registers it again.
        status.setPurchaseInterface(null);
        status.setProductsInterface(null);

        AlertUtils.dismissAlerts();
        // The timer is rebuilt from timeAtNextDay on every resume, so cancelling it here loses no
        // state.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (AdsUtils.isEnable()) {
            AdsUtils.getInstance().onPause(getApplicationContext());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_ACTIVITY_RESPONSE) {
            // RESULT_OK continues the purchase with a price check; result 3241 closes the banner;
            // any other result leaves the screen as it is.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    checkPrice();
                    break;
                case 3241:
                    finish();
                    break;
            }
        }
    }

    /**
     * Used as a guard at the top of the click handlers, so that repeated taps cannot start a
     * second request while one is still pending.
     */
    private boolean isCallActive() {
        return subscriptionRequests.isCallActive() || premiumQuerySent || productQuerySent;
    }

    private String getProductId(SubscriptionBannerAdapter.SubscriptionType product) {
        switch (product) {
            case TEN_DAYS:
                return ProductQuery.PREMIUM_SUBSCRIPTION_10_DAYS;
            case FIFTEEN_DAYS:
                return ProductQuery.PREMIUM_SUBSCRIPTION_15_DAYS;
            case THIRTY_DAYS:
                return ProductQuery.PREMIUM_SUBSCRIPTION_30_DAYS;
            default:
                // Any other plan type, and the start banner's single button, map to the plain
                // premium product id.
                return ProductQuery.PREMIUM_PRODUCT_ID;
        }
    }

    public void onRestoreClick(View v) {
        if(isCallActive()) return;
        // Pending PurchaseStatus calls are cancelled before the login screen opens in restore
        // mode; its result comes back through onActivityResult.
        PurchaseStatus.getPurchaseStatus(this).cancelAllCallsAndUnregisterReceiver();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("restore_mode", true);
        startActivityForResult(intent, LOGIN_ACTIVITY_RESPONSE);
    }

    public void onGetNowClick(View v) {
        if(isCallActive()) return;
        if(Utils.isNetworkActive(this)) {
            // The start layout has no offer list, so it always buys the 30-day plan. In the offer
            // layout requireNonNull throws if no plan is selected.
            if(adapter == null) {
                selectedProductId = ProductQuery.PREMIUM_SUBSCRIPTION_30_DAYS;
            } else {
                SubscriptionBannerAdapter.SubscriptionType product = adapter.getSelectedSub();
                selectedProductId = getProductId(Objects.requireNonNull(product));
            }
            PurchaseStatus.getPurchaseStatus(this).cancelAllCallsAndUnregisterReceiver();
            // Without a stored token the user must log in first; onActivityResult then continues
            // with checkPrice.
            if(PurchaseStatus.tokenIsEmpty(this)) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, LOGIN_ACTIVITY_RESPONSE);
            } else {
                checkPrice();
            }
        } else {
            AlertUtils.showErrorAlert(this, 1);
        }
    }

    @Override
    public void onClick(View v) {
        if(isCallActive()) return;
        switch (v.getId()) {
            case R.id.closeButton:
                finish();
                break;
            case R.id.getMoreScansContainer:
                // After today's video only an alert is shown. Otherwise an ad is requested while
                // the day window is still open, and once it has ended the banner simply closes.
                if(userWatchedVideo) {
                    AlertUtils.showErrorAlert(this, 12);
                } else {
                    if(timeAtNextDay > System.currentTimeMillis()) {
                        if (AdsUtils.isEnable()) {
                            // The button is hidden and loses its listener while the ad status
                            // request runs; both ad callbacks restore it.
                            getMoreScansContainer.setOnClickListener(null);
                            getMoreScansContainer.setVisibility(View.GONE);
                            showLoading();
                            AdsUtils.getInstance().getRewardedVideoStatusResponse(this);
                        } else {
                            addForceAttempts();
                        }
                    } else {
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Used when ads are disabled or have no fill; it records a forced rewarded-video time and
     * grants the scans with that time.
     */
    private void addForceAttempts() {
        AdsUtils.setForceTimeVideoRewarded(this);
        addAttempts(AdsUtils.getTimeOfLastRewardedVideo(this));
    }

    public void privacyPolicy(View v) {
        Utils.openPrivacyPolicyURL(this);
    }

    public void eula(View v) {
        Utils.openEulaURL(this);
    }


    @Override
    public void rewardedVideoResponse(int response) {
        // 0 means a rewarded video is available and is shown; 1 falls back to an interstitial
        // check; 2 shows the network error alert.
        switch (response) {
            case 0:
                if(AdsUtils.isEnable()) {
                    AdsUtils.getInstance().showRewardedVideo(this);
                } else {
                    addForceAttempts();
                }
                break;
            case 1:
                if(AdsUtils.isEnable()) {
                    AdsUtils.getInstance().getInterstitialStatusResponse(this);
                    // Returns early so the button stays hidden; interstitialResponse restores it
                    // after the fallback finishes.
                    return;
                } else {
                    addForceAttempts();
                }
                break;
            case 2:
                AlertUtils.showErrorAlert(this, 1);
                break;
        }
        hideLoading();
        if(getMoreScansContainer != null) {
            getMoreScansContainer.setOnClickListener(this);
            getMoreScansContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void interstitialResponse(int response) {
        // 0 shows an interstitial and still grants the scans; 1 grants them without an ad; 2 shows
        // the network error alert.
        switch (response) {
            case 0:
                if(AdsUtils.isEnable()) {
                    AdsUtils.getInstance().showInterstitial(this);
                }
                addForceAttempts();
                break;
            case 1:
                addForceAttempts();
                break;
            case 2:
                AlertUtils.showErrorAlert(this, 1);
                break;
        }
        hideLoading();
        if(getMoreScansContainer != null) {
            getMoreScansContainer.setOnClickListener(this);
            getMoreScansContainer.setVisibility(View.VISIBLE);
        }
    }

    private void checkPurchaseStatus() {
        // Clearing needCheckStatus keeps a deferred check from running twice; premiumQuerySent
        // marks the next onPurchaseResult as the answer to this request.
        needCheckStatus = false;
        premiumQuerySent = true;
        showLoading();
        PurchaseStatus.getPurchaseStatus(this).checkPremium(true);
    }

    @Override
    public void onPurchaseResult(boolean isPremium, boolean statusWasChanged, boolean userMadeARequest, int code) {
        runOnUiThread(() -> {
            // A result that this screen did not ask for is only acted on when it reports premium,
            // in which case the banner closes after the alert.
            if(!premiumQuerySent) {
                if (isPremium) {
                    AlertUtils.showAlertWithRunnable(this, getString(R.string.you_are_premium_user), this::finish);
                }
                return;
            }
            premiumQuerySent = false;
            hideLoading();
            // Code 0 reports a finished check, successful only if isPremium is true; codes 1 and 2
            // map to error alerts 15 and 14; other codes only restore the button.
            switch (code) {
                case 0:
                    if (isPremium) {
                        sendPurchaseEvents();
                        AlertUtils.showAlertWithRunnable(this, getString(R.string.purchase_successful), this::finish);
                    } else {
                        AlertUtils.showErrorAlert(this, getString(R.string.purchase_failed));
                    }
                    break;
                case 1:
                    AlertUtils.showErrorAlert(this, 15);
                    break;
                case 2:
                    AlertUtils.showErrorAlert(this, 14);
                    break;
            }
        });
    }

    void sendPurchaseEvents() {
        Intent intent = getIntent();
        String openedType = intent.getStringExtra(OPENED_TYPE);
        // The "purchase_5_tries" entry point is split into two event names depending on whether
        // today's video was already watched; every other openedType is sent as its own event name.
        if (openedType.equals("purchase_5_tries")) {
            if (userWatchedVideo) {
                EventsUtils.purchaseEvent("Purchase_daily_2_success", selectedProductId);
            } else {
                EventsUtils.purchaseEvent("Purchase_daily_1_success", selectedProductId);
            }
        } else {
            EventsUtils.purchaseEvent(openedType, selectedProductId);
        }
    }

    /**
     * Builds the offer rows in the order 30, 15, 10 days; getProduct throws if the products map
     * lacks any of the three ids.
     */
    private ArrayList<SubscriptionBannerAdapter.SubscriptionItem> getSubscriptionItems() {
        ArrayList<SubscriptionBannerAdapter.SubscriptionItem> subs = new ArrayList<>();
        ProductQuery.Product product = getProduct(ProductQuery.PREMIUM_SUBSCRIPTION_30_DAYS);
        subs.add(new SubscriptionBannerAdapter.SubscriptionItem(
                SubscriptionBannerAdapter.SubscriptionType.THIRTY_DAYS,
                SubscriptionBannerAdapter.SubscriptionType.THIRTY_DAYS.getName(this),
                getString(R.string.subscription),
                getPriceWithFormat(product.price),
                R.drawable.ic_star,
                null));
        product = getProduct(ProductQuery.PREMIUM_SUBSCRIPTION_15_DAYS);
        subs.add(new SubscriptionBannerAdapter.SubscriptionItem(
                SubscriptionBannerAdapter.SubscriptionType.FIFTEEN_DAYS,
                SubscriptionBannerAdapter.SubscriptionType.FIFTEEN_DAYS.getName(this),
                getString(R.string.subscription),
                getPriceWithFormat(product.price),
                R.drawable.ic_star,
                null));
        product = getProduct(ProductQuery.PREMIUM_SUBSCRIPTION_10_DAYS);
        subs.add(new SubscriptionBannerAdapter.SubscriptionItem(
                SubscriptionBannerAdapter.SubscriptionType.TEN_DAYS,
                SubscriptionBannerAdapter.SubscriptionType.TEN_DAYS.getName(this),
                getString(R.string.subscription),
                getPriceWithFormat(product.price),
                R.drawable.ic_star,
                null));

        return subs;
    }

    /**
     * Called on each products response: the start layout always shows the 30-day price, while the
     * offer layout first refreshes the list and then shows the price of the selected plan.
     */
    private void updateProductInfo() {
        String productId;
        if(isStartBanner) {
            productId = ProductQuery.PREMIUM_SUBSCRIPTION_30_DAYS;
        } else {
            adapter.updateOfferList(getSubscriptionItems());
            productId = getProductId(Objects.requireNonNull(adapter.getSelectedSub()));
        }

        ProductQuery.Product product = getProduct(productId);
        getNowPriceTextView.setText(String.format(Locale.getDefault(), getString(R.string.yen_sign), product.price));
    }

    private String getPriceWithFormat(float price) {
        return String.format(Locale.getDefault(), getString(R.string.yen_sign), price);
    }

    @Override
    public void productsResponse(HashMap<String, ProductQuery.Product> products, int result) {
        runOnUiThread(() -> {
            // The new products are stored and shown even when this screen did not send the query.
            // Only a query it did send goes on to checkPrice, to restoring the button after an
            // alert retry, or to an error alert.
            if (products != null) {
                this.products = products;
                updateProductInfo();
                if (productQuerySent) {
                    if (result == 0) {
                        if (productQueryFromPriceAlert) {
                            hideLoading();
                        } else {
                            checkPrice();
                        }
                    } else {
                        productResponseError(result);
                    }
                }
            } else {
                productResponseError(result);
            }
            // Both flags are reset after any response so that later unsolicited responses are not
            // mistaken for answers to this query.
            productQuerySent = false;
            productQueryFromPriceAlert = false;
        });
    }

    private void productResponseError(int result) {
        // Errors from queries that this screen did not send are ignored. An alert retry offers
        // "try again", where result 1 shows the no-internet text; a query from the purchase flow
        // shows error alert 1 or 14.
        if (productQuerySent) {
            if (productQueryFromPriceAlert) {
                final int error = result == 1 ? R.string.alert_no_internet_text : R.string.alert_something_went_wrong_text;

                AlertUtils.showAlertWithTwoButtons(this, getString(error), getString(R.string.try_again), () -> {
                    showLoading();
                    productQueryFromPriceAlert = true;
                    runProductQuery();
                }, getString(R.string.cancel), null);
            } else {
                if (result == 1) {
                    AlertUtils.showErrorAlert(this, 1);
                } else {
                    AlertUtils.showErrorAlert(this, 14);
                }
            }
            hideLoading();
        }
    }

    @Override
    public ProductQuery.Product getProduct(String key) {
        // Throws if products has not been loaded or has no entry for the key.
        return Objects.requireNonNull(products.get(key));
    }

    @Override
    public void purchaseQueryError(String error, int code) {
        runOnUiThread(() -> {
            // Codes 1, 2 and 5 show an alert and restore the button; codes 3 and 4 show an alert
            // without touching it; unknown codes do nothing.
            switch (code) {
                case 1:
                    AlertUtils.showErrorAlert(this, 14);
                    hideLoading();
                    break;
                case 2:
                    AlertUtils.showErrorAlert(this, error);
                    hideLoading();
                    break;
                case 3:
                    AlertUtils.showErrorAlert(this, 16);
                    break;
                case 4:
                    AlertUtils.showErrorAlert(this, 14);
                    break;
                case 5:
                    AlertUtils.showErrorAlert(this, 15);
                    hideLoading();
            }
        });
    }

    @Override
    public void priceQueryError(int code) {
        runOnUiThread(() -> {
            // Code 7 means stale product data: "update now" re-queries the products, and since
            // that query is marked as coming from an alert, success only restores the button. The
            // button is restored after every code.
            switch (code) {
                case 4:
                    AlertUtils.showErrorAlert(this, 14);
                    break;
                case 6:
                    AlertUtils.showErrorAlert(this, 1);
                    break;
                case 7:
                    AlertUtils.showAlertWithTwoButtons(this, getString(R.string.the_data_is_not_up_to_date), getString(R.string.update_now), () -> {
                        showLoading();
                        productQueryFromPriceAlert = true;
                        runProductQuery();
                    }, getString(R.string.cancel), null);
                    break;
                case 8:
                    AlertUtils.showErrorAlert(this, 14);
                    break;
            }
            hideLoading();
        });
    }

    @Override
    public void responseReceived(boolean weChatActive, boolean alipayActive) {
        runOnUiThread(() -> {
            // The channel dialog is only shown if at least one channel is active. WeChat is
            // preselected when both are, and tapping a row moves the selection to it.
            if (weChatActive || alipayActive) {
                final View customView = View.inflate(this, R.layout.alert_choose_pay_channel, null);
                final ConstraintLayout weChat = customView.findViewById(R.id.weChatContainer);
                final ConstraintLayout alipay = customView.findViewById(R.id.alipayContainer);
                if (weChatActive) {
                    weChat.setSelected(true);
                    weChat.setVisibility(View.VISIBLE);
                    weChat.setOnClickListener(v -> {
                        alipay.setSelected(false);
                        weChat.setSelected(true);
                    });
                }
                if (alipayActive) {
                    if (!weChatActive) {
                        alipay.setSelected(true);
                    }
                    alipay.setVisibility(View.VISIBLE);
                    alipay.setOnClickListener(v -> {
                        weChat.setSelected(false);
                        alipay.setSelected(true);
                    });
                }
                AlertUtils.Run run = new AlertUtils.Run(customView) {
                    @Override
                    public void run() {
                        // On OK the pay request is sent through the selected channel for the
                        // product chosen in onGetNowClick.
                        if (weChat.isSelected()) {
                            subscriptionRequests.sendPayRequest(SubscriptionRequests.WECHAT_CHANNEL, selectedProductId);
                        } else if (alipay.isSelected()) {
                            subscriptionRequests.sendPayRequest(SubscriptionRequests.ALIPAY_CHANNEL, selectedProductId);
                        }
                    }
                };
                AlertUtils.showAlertWithCustomViewAndTwoButtons(
                        this,
                        customView,
                        getString(R.string.ok),
                        run,
                        getString(R.string.cancel),
                        null);
            }
            // Clears the pending call state in SubscriptionRequests so that isCallActive stops
            // blocking taps while the dialog is open.
            subscriptionRequests.setNullForCalls();
            hideLoading();
        });
    }

    @Override
    public void purchaseAttemptWasSuccessful(boolean wechat, boolean alipay) {
        // A WeChat attempt defers the status check to setPurchaseAndProductsInterface on the next
        // resume, while an Alipay attempt checks right away on the UI thread.
        if (wechat) {
            needCheckStatus = true;
        }
        if (alipay) {
            runOnUiThread(this::checkPurchaseStatus);
        }
    }
}
