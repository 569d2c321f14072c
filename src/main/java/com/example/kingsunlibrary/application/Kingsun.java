/*
 * Library-wide static holder. initApplication stores the host Application for getInstance, and
 * addActivity records library screens so that popActivity can finish them all at once. The first
 * addActivity registers lifecycle callbacks on that activity's Application, and
 * onActivityDestroyed then drops each destroyed screen from the list so it is not held after it
 * closes.
 */
package com.example.kingsunlibrary.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 点读库的全局入口：保存宿主的Application，并记录库内打开的页面，以便去购买时一起关闭。
 */
public class Kingsun {

    private static Application application;
    private static boolean devEnvir;
    private static final List<Activity> activities = new ArrayList<Activity>();
    private static boolean callbacksRegistered;
    private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    activities.remove(activity);
                }
            };

    public static void initApplication(Application app) {
        // getInstance returns null until this has been called.
        application = app;
    }

    public static Context getInstance() {
        return application;
    }

    public static void setDevEnvir(boolean dev) {
        devEnvir = dev;
    }

    public static void addActivity(Activity activity) {
        // Registers only once, because the same callback object would otherwise receive each
        // lifecycle event several times.
        if (!callbacksRegistered) {
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
            callbacksRegistered = true;
        }
        // Adding the same screen twice keeps a single entry.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 关闭库内所有已打开的页面（从最上层开始）
     */
    public static void popActivity() {
        // Walks from the most recently added screen down. finish only schedules destruction, so
        // the list does not change during the loop and is cleared afterwards.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
