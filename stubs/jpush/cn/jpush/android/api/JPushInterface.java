// Stand-in for the JPush Android SDK's JPushInterface (cn.jpush.android.api): push is not rebuilt; init does nothing and there is no registration id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /**
     * This is ignored here; the SDK's method turns its debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /** No device is registered with a push service, so there is no id. */
    public static String getRegistrationID(Context context) {
        return null;
    }
}
