// Stand-in for NoHttp (com.yanzhenjie.nohttp.download): runs a download on the calling thread,
// calling the listener there.
package com.yanzhenjie.nohttp.download;

public enum SyncDownloadExecutor {
    INSTANCE;

    public void execute(int what, DownloadRequest request, DownloadListener listener) {
        request.perform(what, listener);
    }
}
