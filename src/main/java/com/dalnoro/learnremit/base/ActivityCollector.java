package com.dalnoro.learnremit.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every open activity, so that a logout or a login on another device can close them all.
 */
public class ActivityCollector {

    private static final String MAIN_ACTIVITY = "com.dalnoro.learnremit.MainActivity";
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * Closes every screen but the main tab host.
     */
    public static void finishAllExcludeMain() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!MAIN_ACTIVITY.equals(activity.getClass().getName()) && !activity.isFinishing()) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }
}
