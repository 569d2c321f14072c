// Stand-in for NoHttp (com.yanzhenjie.nohttp.download): runs downloads on worker threads and
// reports to the listener on the main thread.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Delivery;
import com.yanzhenjie.nohttp.Headers;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadQueue {

    private final ThreadPoolExecutor executor;

    public DownloadQueue(int threadPoolSize) {
        executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "NoHttp-download");
                t.setDaemon(true);
                return t;
            }
        });
        executor.allowCoreThreadTimeOut(true);
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        final DownloadListener onMain = new DownloadListener() {
            @Override
            public void onDownloadError(final int what, final Exception exception) {
                Delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadError(what, exception);
                    }
                });
            }

            @Override
            public void onStart(final int what, final boolean isResume, final long rangeSize,
                                final Headers responseHeaders, final long allCount) {
                Delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what, isResume, rangeSize, responseHeaders, allCount);
                    }
                });
            }

            @Override
            public void onProgress(final int what, final int progress, final long fileCount, final long speed) {
                Delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(what, progress, fileCount, speed);
                    }
                });
            }

            @Override
            public void onFinish(final int what, final String filePath) {
                Delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(what, filePath);
                    }
                });
            }

            @Override
            public void onCancel(final int what) {
                Delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCancel(what);
                    }
                });
            }
        };
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.perform(what, onMain);
            }
        });
    }
}
