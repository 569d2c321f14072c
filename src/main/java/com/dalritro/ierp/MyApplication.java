/*
 * Sets up process-wide services at startup (Gson, bitmap and image-loader caches, NoHttp with a
 * database cache, JPush) and keeps a list of live activities through lifecycle callbacks so they
 * can all be finished together. A static instance gives other code access to these shared objects
 * and to helpers that read the saved user from AppPreferences: uploading the JPush registration id
 * and checking membership entries. restartApp relaunches the launcher activity after a five-second
 * delay.
 */
package com.dalritro.ierp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.UserMember;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.rest.StringRequest;
import com.yanzhenjie.nohttp.rest.SyncRequestExecutor;

import net.tsz.afinal.FinalBitmap;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.AppInitializer;
import unnamed.AppPreferences;
import unnamed.CacheFileNameGenerator;
import unnamed.FileManager;
import unnamed.ImageLoader;
import unnamed.ImageLoaderConfig;
import unnamed.QueueProcessingType;

public class MyApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null before the application object is created.
     */
    private static MyApplication instance;
    private FinalBitmap bitmapCache;
    private Gson gson;
    private boolean initialized;
    /**
     * Filled and emptied only by the lifecycle callbacks registered in onCreate.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        gson = new Gson();
        instance = this;
        initialized = false;
        // Called for its side effect of building the bitmap cache at startup.
        getBitmapCache();
        initImageLoader(getApplicationContext());

        NoHttp.initialize(
                InitializationConfig.newBuilder(instance)
                        .cacheStore(new DBCacheStore(instance).setEnable(true)).build());
        Logger.setDebug(true);
        Logger.setTag("eduapp request");

        AppInitializer.init(this);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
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
        });
    }

    /**
     * 关闭所有打开的界面
     */
    public void finishAllActivities() {
        // Iterates over a copy so removals made by onActivityDestroyed cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Builds the FinalBitmap cache on first call with 5 load threads and a 100 MB
     * (104,857,600-byte) disk cache, and returns the same instance afterwards. The disk path comes
     * from FileManager when it can be constructed; otherwise FinalBitmap's own default path is
     * kept.
     */
    public FinalBitmap getBitmapCache() {
        FileManager fileManager = null;
        try {
            fileManager = new FileManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmapCache == null) {
            bitmapCache = FinalBitmap.create(this);
            bitmapCache.configBitmapLoadThreadSize(5);
            if (fileManager != null) {
                bitmapCache.configDiskCachePath(fileManager.getAfinalCachePath());
            }
            bitmapCache.configDiskCacheSize(100 * 1024 * 1024);
        }

        return bitmapCache;
    }

    /**
     * Configures the shared ImageLoader with 3 threads, a 50 MB disk cache and LIFO order so the
     * newest requests load first, then empties the disk cache, so every process start begins with
     * no cached images.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfig.Builder config = new ImageLoaderConfig.Builder(context);
        config.setThreadPoolSize(3);
        config.setDefaultOptions();
        config.setDiskCacheFileNameGenerator(new CacheFileNameGenerator());
        config.setDiskCacheSize(50 * 1024 * 1024); // 50 MB
        config.setTasksProcessingOrder(QueueProcessingType.LIFO);
        config.setMemoryCacheEnabled();
        ImageLoader.getInstance().init(config.build());
        ImageLoader.getInstance().getDiskCache().clear();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public Gson getGson() {

        return gson;
    }

    public void setGson(Gson gson) {
        this.gson = gson;
    }


    /**
     * The Handler is bound to the calling thread's looper, so this must be called from a thread
     * that has one; after 5000 ms the package's launch intent is started with CLEAR_TOP.
     */
    public void restartApp() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(MyApplication.this.getPackageName());
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mStartActivity);
            }
        }, 5 * 1000);
    }


    /**
     * 保存机器注册id到服务器
     */
    public void uploadRegistrationId() {
        // Runs only when both a saved user and a JPush registration id exist.
        String registrationId = JPushInterface.getRegistrationID(instance);
        UserBean user = AppPreferences.getInstance().getUser();
        if (user != null && registrationId != null) {
            ApiClient moodleUrlConfig = new ApiClient();
            String url = moodleUrlConfig.getBaseUrl() + "/phone/answer/jpullRegistrationId.save?";
            StringRequest r = new StringRequest(url, RequestMethod.GET);
            r.add("registrationId", registrationId);
            r.add("token", user.getToken());
            // Runs synchronously, so this method returns only after the server responds.
            SyncRequestExecutor.INSTANCE.execute(r).get();
            Log.d("","");
        }

    }

    /**
     * 是否有铂金会员
     */
    public boolean hasPlatinumMember() {
        UserBean user = AppPreferences.getInstance().getUser();
        if (user != null) {
            List<UserMember> memberList = user.getMemberList();
            if (memberList != null) {
                for (UserMember member : memberList) {
                    if (member.getMemberTypeId() == 9 && !member.isTimeOut()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否有基础会员
     */
    public boolean hasBasicMember() {
        UserBean user = AppPreferences.getInstance().getUser();
        if (user != null) {
            List<UserMember> memberList = user.getMemberList();
            if (memberList != null) {
                for (UserMember member : memberList) {
                    if (member.getMemberTypeId() == 1 && !member.isTimeOut()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
