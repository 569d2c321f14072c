// Stand-in for afinal (net.tsz.afinal.http): one running FinalHttp download; stop() ends it and
// reports onFailure with errorNo 0 and "user stop download thread". A resumed download continues the
// partial file with a Range request.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> {

    static final String STOP_MESSAGE = "user stop download thread";

    private final String url;
    private final File target;
    private final boolean isResume;
    private final AjaxCallBack<T> callback;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;
    private volatile HttpURLConnection connection;

    private HttpHandler(String url, String target, boolean isResume, AjaxCallBack<T> callback) {
        this.url = url;
        this.target = new File(target);
        this.isResume = isResume;
        this.callback = callback;
    }

    public void stop() {
        stopped = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    /** Starts a download on its own thread (FinalHttp.download). */
    public static <T> HttpHandler<T> start(String url, String target, boolean isResume, AjaxCallBack<T> callback) {
        HttpHandler<T> handler = new HttpHandler<T>(url, target, isResume, callback);
        handler.run();
        return handler;
    }

    private void run() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "FinalHttp-download");
        thread.setDaemon(true);
        thread.start();
    }

    private void post(Runnable r) {
        main.post(r);
    }

    private void fail(final Throwable t, final int errorNo, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(t, errorNo, msg);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void download() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        HttpURLConnection c = null;
        try {
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            long have = isResume && target.exists() ? target.length() : 0;
            c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            if (have > 0) {
                c.setRequestProperty("Range", "bytes=" + have + "-");
            }
            if (stopped) {
                throw new IOException(STOP_MESSAGE);
            }
            int code = c.getResponseCode();
            if (code >= 300) {
                fail(new IOException("HTTP " + code), code, c.getResponseMessage());
                return;
            }
            boolean append = code == 206 && have > 0;
            long current = append ? have : 0;
            long length = c.getContentLength();
            final long count = length < 0 ? -1 : current + length;
            InputStream in = c.getInputStream();
            FileOutputStream out = new FileOutputStream(target, append);
            long last = 0;
            try {
                byte[] buffer = new byte[8192];
                int len;
                while (!stopped && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    current += len;
                    long now = System.currentTimeMillis();
                    if (now - last >= callback.getRate()) {
                        last = now;
                        final long at = current;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoading(count, at);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (stopped) {
                fail(null, 0, STOP_MESSAGE);
                return;
            }
            final long total = current;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoading(total, total);
                }
            });
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess((T) target);
                }
            });
        } catch (IOException e) {
            if (stopped) {
                fail(e, 0, STOP_MESSAGE);
            } else {
                fail(e, 0, e.getMessage());
            }
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
