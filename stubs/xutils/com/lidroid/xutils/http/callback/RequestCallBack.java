// Stand-in for xUtils 2 (com.lidroid.xutils.http.callback): callbacks of HttpUtils, on the main
// thread; onLoading comes at most once per rate milliseconds.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    private final int rate;

    public RequestCallBack() {
        this(1000);
    }

    public RequestCallBack(int rate) {
        this.rate = rate;
    }

    public final int getRate() {
        return rate;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
