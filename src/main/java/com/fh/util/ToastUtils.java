/*
 * Shows short toasts from any thread: init stores the application context and a main-looper
 * handler, and show toasts directly on the main thread or posts the toast there. init must run
 * before any show call.
 */
package com.fh.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * App-wide toasts: init once with the application context, then show from any thread.
 */
public class ToastUtils {
    private static Context sContext;
    private static Handler sHandler;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sHandler = new Handler(Looper.getMainLooper());
    }

    public static void show(int resId) {
        show(sContext.getString(resId));
    }

    public static void show(final String text) {
        // Toasts need the main thread's looper, so other threads hand the work to sHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
