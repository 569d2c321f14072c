// Stand-in for Tencent open SDK's Global (com.tencent.open.utils): answers the running application's package name.
package com.tencent.open.utils;

import android.app.Application;

public class Global {

    /** The package of the running application, or "" when none is running. */
    public static String getPackageName() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? "" : app.getPackageName();
        } catch (Exception e) {
            return "";
        }
    }
}
