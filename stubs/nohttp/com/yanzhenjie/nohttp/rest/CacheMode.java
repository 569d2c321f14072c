// Stand-in for NoHttp (com.yanzhenjie.nohttp.rest): how a request uses the response cache.
package com.yanzhenjie.nohttp.rest;

public enum CacheMode {
    /**
     * Only two modes exist in this stub, unlike NoHttp's CacheMode, which has more.
     */
    DEFAULT, NONE_CACHE_REQUEST_NETWORK
}
