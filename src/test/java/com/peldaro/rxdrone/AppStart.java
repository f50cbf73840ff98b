/*
 * Starts the app's launcher screen in Robolectric and runs it for a set time, printing each toast,
 * with either a running DroneStandIn or a bound socket that never answers at the drone's address.
 * It then presses the views named in the "press" property in order and follows each screen they
 * start. At the end it prints the shown texts and writes a screenshot. The static lastToast is
 * shared by every run call, so a toast is printed only once across screens.
 */
package com.peldaro.rxdrone;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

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
        // Properties with defaults: SSID "wifi_1080P_drone", 5 seconds per screen, drone up,
        // nothing to press; "press" is a comma-separated list of view id names.
        String ssid = System.getProperty("ssid", "wifi_1080P_drone");
        long seconds = Long.getLong("seconds", 5);
        boolean withDrone = Boolean.parseBoolean(System.getProperty("drone", "true"));
        String press = System.getProperty("press", "");

        Application app = TestEnv.app();
        TestEnv.phone(ssid, 1L << 32);
        DroneStandIn drone = withDrone ? TestEnv.drone(CommunicationService.DEFAULT_DRONE_PORT) : null;
        // With the drone down, its address is still this machine's, where nothing answers.
        DatagramSocket silent = withDrone ? null : silentDrone(CommunicationService.DEFAULT_DRONE_PORT);
        try {
            // The same intent a launcher sends, so the first screen is the one the manifest marks
            // for launch.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = launch(launch);
            run(seconds);
            // An empty "press" splits to one empty name, which the next line skips, so no presses
            // happen.
            for (String name : press.split(",")) {
                if (name.isEmpty()) continue;
                View v = activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
                System.out.println("press " + name + (v == null ? " (not on this screen)" : ""));
                if (v != null) v.performClick();
                run(1);
                Intent next;
                // Intents without a component, such as system settings actions, are passed over;
                // the loop stops at the first one that names a screen of this app, or at null.
                do {
                    next = shadowOf(app).getNextStartedActivity();
                } while (next != null && next.getComponent() == null);
                if (next != null) {
                    activity = launch(next);
                    run(seconds);
                }
            }
            report(activity);
        } finally {
            if (drone != null) drone.stop();
            if (silent != null) silent.close();
        }
    }

    /**
     * Points the app at DEFAULT_HOST and holds that address and port with a socket nobody reads,
     * so the app's packets get no reply.
     */
    private static DatagramSocket silentDrone(int port) throws Exception {
        PreferencesHelper.getSharedPreferences(TestEnv.app()).edit()
                .putString(CommunicationService.KEY_DRONE_HOST, DroneStandIn.DEFAULT_HOST).commit();
        // The socket is created unbound so reuse can be set before bind, which is the only point
        // where it takes effect.
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(DroneStandIn.DEFAULT_HOST, port));
        return socket;
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen: " + cls.getSimpleName());
        ActivityInfo info = TestEnv.app().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        // Only SCREEN_ORIENTATION_LANDSCAPE gives "+land"; any other value, unspecified included,
        // gives portrait. It is set before the activity is built so its resources load for that
        // orientation.
        RuntimeEnvironment.setQualifiers(info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port");
        // As on a phone, the window gets focus once the screen shows; the sticks measure themselves then.
        return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
    }

    private static Toast lastToast;

    /** Runs the app for the given time, printing each toast it shows. */
    private static void run(long seconds) throws Exception {
        // Ten steps of TestEnv.run(100) per second, so the default 5 seconds makes 50 steps, with
        // the latest toast checked after each one.
        for (int i = 0; i < seconds * 10; i++) {
            TestEnv.run(100);
            // Toasts are compared by identity, so a new toast with the same text is still printed.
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
        // Bitmap.createBitmap rejects a width or height of zero, so an unlaid-out root still gets
        // a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /**
     * Depth-first over the view tree, skipping whole subtrees that are not shown, and printing
     * only TextViews with non-empty text.
     */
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
