/*
 * Sets up app-wide services at launch. onCreate creates the PurchaseStatus, starts two background
 * threads (Flurry plus default-language setup, and VoiceOutput warm-up), then configures Realm on
 * the main thread. Hilt injects allLanguagesList, which setDefaultLanguage reads.
 */
package com.peldatec.chinascanandtranslate;

import android.content.Context;

import com.peldatec.chinascanandtranslate.structures.AllLanguagesList;
import com.peldatec.chinascanandtranslate.utils.Migration;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.VoiceOutput;
import com.peldatec.chinascanandtranslate.utils.purchase.PurchaseStatus;
import com.flurry.android.FlurryAgent;

import dagger.hilt.android.HiltAndroidApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Locale;

import javax.inject.Inject;

@HiltAndroidApp
public class ApplicationClass extends Hilt_ApplicationClass {

    PurchaseStatus purchaseStatus;

    @Inject
    AllLanguagesList allLanguagesList;

    @Override
    public void onCreate() {
        // Hilt's generated base class injects allLanguagesList here, so this must run before the
        // threads that read it are started.
        super.onCreate();

        purchaseStatus = new PurchaseStatus(this);

        runInNewThread();
        // Realm setup runs on the calling thread, so it finishes before onCreate returns, while
        // the two background jobs may still be running.
        initRealm();
    }

    private void initRealm() {
        Realm.init(this);
        // Databases at an older schema version go through Migration to reach version 2.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(2)
                .migration(new Migration())
                .build();
        Realm.setDefaultConfiguration(config);
    }

    public PurchaseStatus getPurchaseStatus() {
        return purchaseStatus;
    }

    void runInNewThread() {
        new Thread(() -> {
            new FlurryAgent.Builder()
                    .withContinueSessionMillis(10_000)
                    .build(this, "YOUR_FLURRY_API_KEY");

            // Runs after the Flurry builder finishes, on the same thread.
            setDefaultLanguage(this.getApplicationContext());
        }).start();

        new Thread(() -> {
            VoiceOutput.getInstance(this);
        }).start();
    }

    void setDefaultLanguage(Context context) {
        SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(context);

        // -1 means the first language was never saved, so defaults are written only on a first
        // run.
        int idFirstLanguage = sharedPreferencesUtils.getInt(SharedPreferencesUtils.FIRST_LANGUAGE_KEY, -1);

        //Если первый язык не задан, то ставим по умолчанию для первого - английский, для второго - язык системы (или английский, если язык системы не найден)

        if (idFirstLanguage == -1) {
            Locale systemLocale = Locale.getDefault();

            String languageCode = systemLocale.getLanguage();
            String countryCode = systemLocale.getCountry();

            int idLanguage = allLanguagesList.getLanguageID(languageCode, countryCode);

            int idEnglishLanguage = allLanguagesList.getEnglishId();

            // Both puts are committed by the single apply() call.
            sharedPreferencesUtils
                    .putInt(SharedPreferencesUtils.FIRST_LANGUAGE_KEY, idEnglishLanguage)
                    .putInt(SharedPreferencesUtils.SECOND_LANGUAGE_KEY, idLanguage == -1 ? idEnglishLanguage : idLanguage)
                    .apply();
        }
    }

    @Override
    public void onTerminate() {
        Realm realm = Realm.getDefaultInstance();
        realm.close();
        super.onTerminate();
    }
}
