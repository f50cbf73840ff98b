/*
 * Process-wide singleton list of open activities: each registers itself once, and exit() finishes
 * them all and empties the list.
 */
package com.fh.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the open activities, so that exit() can close them all.
 */
public class MyApplication {
    private static MyApplication instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    private MyApplication() {
    }

    /**
     * Synchronized so two threads asking at the same time cannot create two registries.
     */
    public static synchronized MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // The contains check keeps one entry per activity even if it registers again.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Finishes every registered activity. */
    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
