package com.peldatec.chinascanandtranslate.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the main screen as started by the user, so that it counts the start.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class).putExtra(MainActivity.OPENED_FROM_SPLASH, true));
        finish();
    }
}
