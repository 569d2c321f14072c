// Stand-in for NoHttp (com.yanzhenjie.nohttp.rest): runs requests on worker threads and reports
// onStart, onSucceed or onFailed, then onFinish on the main thread.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Delivery;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestQueue {

    private final ThreadPoolExecutor executor;
    private final Set<Request<?>> unfinished = Collections.synchronizedSet(new HashSet<Request<?>>());

    public RequestQueue(int threadPoolSize) {
        executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "NoHttp-request");
                t.setDaemon(true);
                return t;
            }
        });
        executor.allowCoreThreadTimeOut(true);
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        if (executor.isShutdown()) {
            return;
        }
        unfinished.add(request);
        Delivery.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(what);
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Response<T> response = request.perform();
                unfinished.remove(request);
                if (request.isCanceled()) {
                    return;
                }
                Delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        if (request.isCanceled()) {
                            return;
                        }
                        if (response.isSucceed()) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    /** Cancels every request not yet answered: their listeners are not called. */
    public void cancelAll() {
        synchronized (unfinished) {
            for (Request<?> request : unfinished) {
                request.cancel();
            }
        }
    }

    /** Ends the queue's threads once the requests already started are done; later requests are not sent. */
    public void stop() {
        executor.shutdown();
    }
}
