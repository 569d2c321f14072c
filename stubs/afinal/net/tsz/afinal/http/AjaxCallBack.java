// Stand-in for afinal (net.tsz.afinal.http): callbacks of FinalHttp, run on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** Milliseconds between two onLoading calls. */
    int getRate() {
        return 500;
    }

    public void onStart() {
    }

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
