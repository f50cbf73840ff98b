/*
 * Static holder of the Application: init has to run before any other method, since each of them
 * reads sApplication.
 */
package com.peldaro.util;

import android.app.Application;
import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Holds the application context for code that has none at hand.
 */
public class UIUtils {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Context getContext() {
        return sApplication;
    }

    public static String getPackageName() {
        return sApplication.getPackageName();
    }

    /** dp in pixels, rounded. */
    public static int dp2px(int dp) {
        // The 0.5 rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
        return (int) (dp * sApplication.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(sApplication, resId);
    }
}
