/*
 * Base activity that listens for purchase results while it is in the foreground: it registers
 * itself with PurchaseStatus in onResume and clears the listener in onPause. When a result is
 * marked new, it shows an alert on the UI thread.
 */
package com.peldatec.chinascanandtranslate.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.interfaces.PurchaseInterface;
import com.peldatec.chinascanandtranslate.utils.AlertUtils;
import com.peldatec.chinascanandtranslate.utils.purchase.PurchaseStatus;

public class ActivityWithDefaultPurchaseResultImplementation extends AppCompatActivity implements PurchaseInterface {

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and clearing in onPause means the listener is set only between resume
        // and pause.
        PurchaseStatus.getPurchaseStatus(this).setPurchaseInterface(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PurchaseStatus.getPurchaseStatus(this).setPurchaseInterface(null);
    }

    @Override
    public void onPurchaseResult(boolean userIsPremium, boolean newResult, boolean connectionError, int errorCode) {
        runOnUiThread(() -> {
            if (newResult) {
                String message;
                // Premium shows the premium message. A non-premium user with an empty token gets
                // the authorized message. Otherwise the purchase-expired message is shown.
                if (userIsPremium) {
                    message = getString(R.string.you_are_premium_user);
                } else if (PurchaseStatus.tokenIsEmpty(this)) {
                    message = getString(R.string.your_purchase_was_authorized);
                } else {
                    message = getString(R.string.purchase_expired);
                }
                AlertUtils.showErrorAlert(this, message);
            }
        });
    }
}
