// Stand-in for xUtils 2 (com.lidroid.xutils.http): one HttpUtils download. It continues a partial
// file with a Range request when asked to resume; cancel() stops it and reports onCancelled.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This stub is a plain Runnable run on the HttpUtils pool over HttpURLConnection, whereas the
 * xUtils handler is an async task built on Apache HttpClient.
 */
public class HttpHandler<T> implements Runnable {

    private final String url;
    private final File target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<T> callback;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callback) {
        this.url = url;
        this.target = new File(target);
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    private void post(Runnable r) {
        main.post(r);
    }

    private void fail(final int code, final String msg, final Throwable cause) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new HttpException(code, msg, cause), msg);
            }
        });
    }

    private void cancelled() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onCancelled();
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (cancelled) {
            cancelled();
            return;
        }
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
            long have = autoResume && target.exists() ? target.length() : 0;
            c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (have > 0) {
                c.setRequestProperty("Range", "bytes=" + have + "-");
            }
            final int code = c.getResponseCode();
            if (code >= 300) {
                fail(code, c.getResponseMessage(), null);
                return;
            }
            boolean append = code == 206 && have > 0;
            long current = append ? have : 0;
            long length = c.getContentLength();
            final long total = length < 0 ? -1 : current + length;
            InputStream in = c.getInputStream();
            FileOutputStream out = new FileOutputStream(target, append);
            long last = 0;
            try {
                byte[] buffer = new byte[8192];
                int len;
                while (!cancelled && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    current += len;
                    long now = System.currentTimeMillis();
                    if (now - last >= callback.getRate()) {
                        last = now;
                        final long at = current;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoading(total, at, false);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                cancelled();
                return;
            }
            File result = target;
            String disposition = c.getHeaderField("Content-Disposition");
            if (autoRename && disposition != null && disposition.contains("filename=")) {
                String name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
                int semicolon = name.indexOf(';');
                if (semicolon >= 0) {
                    name = name.substring(0, semicolon);
                }
                File renamed = new File(target.getParentFile(), new File(name).getName());
                if (name.length() > 0 && target.renameTo(renamed)) {
                    result = renamed;
                }
            }
            final long done = current;
            final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoading(done, done, false);
                    callback.onSuccess(info);
                }
            });
        } catch (IOException e) {
            // This stub makes a single attempt, so any IOException fails the download at once,
            // whereas the xUtils handler retries failed requests through its retry handler.
            if (cancelled) {
                cancelled();
            } else {
                fail(0, e.getMessage(), e);
            }
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
