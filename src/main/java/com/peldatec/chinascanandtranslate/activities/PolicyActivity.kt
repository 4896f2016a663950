/*
 * Shows a bundled HTML page in the layout's web view each time the activity starts: the privacy
 * policy when the boolean extra is true, otherwise the EULA.
 */
package com.peldatec.chinascanandtranslate.activities

import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import com.peldatec.chinascanandtranslate.R

const val IS_PRIVACY_POLICY = "privacy"

class PolicyActivity : AppCompatActivity(R.layout.activity_policy) {
    override fun onStart() {
        super.onStart()
        if (intent.getBooleanExtra (IS_PRIVACY_POLICY, false))
            // Asset file names are built from the appNameCode string, for example
            // "<code>_privacy_policy.html".
            findViewById<WebView>(R.id.web_view).loadUrl("file:///android_asset/" + getString(R.string.appNameCode) + "_privacy_policy.html")
        else
            findViewById<WebView>(R.id.web_view).loadUrl("file:///android_asset/" + getString(R.string.appNameCode) + "_eula.html")
    }
}
