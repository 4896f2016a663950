package com.peldatec.chinascanandtranslate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.peldatec.chinascanandtranslate.utils.CurrentBitmap;
import com.peldatec.chinascanandtranslate.utils.SharedPreferencesUtils;
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils;
import com.peldatec.chinascanandtranslate.utils.ads.GDPRAlert;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does: the manifest's launcher activity, then each activity of the
 * app that it starts in turn.
 */
public final class Launcher {

    private Launcher() {
    }

    /** Starts the app as in a new process; returns the controller of the last activity started. */
    public static ActivityController<? extends Activity> start() throws Exception {
        newProcess();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> controller = null;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        for (; intent != null; intent = shadowOf(controller.get()).getNextStartedActivity()) {
            // requests of the system (permissions) name no component
            if (intent.getComponent() != null)
                controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        }
        return controller;
    }

    /**
     * Robolectric keeps the app's classes from test to test: the singletons forget what they kept
     * (earlier tests' preferences, ads), as in a new process.
     */
    private static void newProcess() throws IllegalAccessException {
        for (Class<?> type : new Class<?>[]{SharedPreferencesUtils.class, GDPRAlert.class, AdsUtils.class, CurrentBitmap.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
    }
}
