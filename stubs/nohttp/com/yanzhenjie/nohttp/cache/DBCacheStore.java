// Stand-in for NoHttp (com.yanzhenjie.nohttp.cache): the response cache store switch.
package com.yanzhenjie.nohttp.cache;

import android.content.Context;

public class DBCacheStore {

    private final Context context;
    /**
     * Only an on/off flag is kept here and nothing is stored, unlike NoHttp's DBCacheStore, which
     * caches responses in a database.
     */
    private boolean enable = true;

    public DBCacheStore(Context context) {
        this.context = context;
    }

    public DBCacheStore setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }
}
