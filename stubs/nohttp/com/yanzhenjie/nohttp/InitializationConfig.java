// Stand-in for NoHttp (com.yanzhenjie.nohttp): what NoHttp.initialize is given.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DBCacheStore;

public class InitializationConfig {

    final Context context;
    final DBCacheStore cacheStore;

    private InitializationConfig(Builder builder) {
        this.context = builder.context;
        this.cacheStore = builder.cacheStore;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private DBCacheStore cacheStore;

        private Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /**
         * Only kept: nothing here caches responses in this store, unlike NoHttp, which caches
         * through it.
         */
        public Builder cacheStore(DBCacheStore cacheStore) {
            this.cacheStore = cacheStore;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
