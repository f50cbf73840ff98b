package com.peldaro.rxdrone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.micro.util.PreferencesHelper;
import com.peldaro.service.CommunicationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.DroneStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the app in Robolectric, its host here, as a phone's launcher would.
 * Run with {@code mvn -q test -Dtest=AppStart} (see README for the options). Surefire leaves it out
 * of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String ssid = System.getProperty("ssid", "wifi_1080P_drone");
        long seconds = Long.getLong("seconds", 5);
        boolean withDrone = Boolean.parseBoolean(System.getProperty("drone", "true"));
        String press = System.getProperty("press", "");

        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("\"" + ssid + "\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        PreferencesHelper.getSharedPreferences(app).edit()
                .putString(CommunicationService.KEY_DRONE_HOST, DroneStandIn.DEFAULT_HOST).commit();

        DroneStandIn drone = null;
        if (withDrone) {
            drone = new DroneStandIn(DroneStandIn.DEFAULT_HOST, CommunicationService.DEFAULT_DRONE_PORT,
                    "127.0.0.1", 2224);
            drone.start();
        }
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = launch(launch);
            run(seconds);
            for (String name : press.split(",")) {
                if (name.isEmpty()) continue;
                View v = activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
                System.out.println("press " + name + (v == null ? " (not on this screen)" : ""));
                if (v != null) v.performClick();
                run(1);
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    activity = launch(next);
                    run(seconds);
                }
            }
            report(activity);
        } finally {
            if (drone != null) drone.stop();
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen: " + cls.getSimpleName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Toast lastToast;

    /** Runs the main looper in step with the clock, so the app's threads and timers both go on. */
    private static void run(long seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (ShadowToast.getLatestToast() != lastToast) {
                lastToast = ShadowToast.getLatestToast();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    private static void report(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        printTexts(root);
        File out = new File("target/screenshot.png");
        out.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
