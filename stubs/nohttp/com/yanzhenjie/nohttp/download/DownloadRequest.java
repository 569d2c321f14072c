// Stand-in for NoHttp (com.yanzhenjie.nohttp.download): a file download to a folder and file name,
// resumed from the partial file when isRange is set. The file grows under name + ".nohttp" and
// takes its name when complete.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collections;

public class DownloadRequest extends BasicRequest {

    private final String fileFolder;
    private final String fileName;
    private final boolean isRange;
    private final boolean isDeleteOld;

    public DownloadRequest(String url, RequestMethod method, String fileFolder, String fileName,
                           boolean isRange, boolean isDeleteOld) {
        super(url, method);
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }

    /** Runs the download on the calling thread, reporting to the listener as it goes. */
    void perform(int what, DownloadListener listener) {
        HttpURLConnection c = null;
        try {
            File dir = new File(fileFolder);
            dir.mkdirs();
            // A null fileName makes this File constructor throw, which ends up in onDownloadError,
            // unlike NoHttp, which takes the name from the Content-Disposition header or the URL.
            File target = new File(dir, fileName);
            File temp = new File(target.getPath() + ".nohttp");
            if (target.exists()) {
                if (!isDeleteOld) {
                    long length = target.length();
                    listener.onStart(what, true, length, new Headers(null), length);
                    listener.onFinish(what, target.getAbsolutePath());
                    return;
                }
                target.delete();
            }
            long rangeSize = isRange && temp.exists() ? temp.length() : 0;
            if (!isRange) {
                temp.delete();
            }
            c = open(rangeSize > 0 ? Collections.singletonMap("Range", "bytes=" + rangeSize + "-") : null);
            int code = c.getResponseCode();
            Headers headers = new Headers(c.getHeaderFields());
            if (code == 416 && rangeSize > 0) {
                // The partial file already holds the whole body.
                listener.onStart(what, true, rangeSize, headers, rangeSize);
                finish(what, listener, temp, target);
                return;
            }
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url());
            }
            boolean resume = code == 206 && rangeSize > 0;
            if (!resume) {
                rangeSize = 0;
            }
            long length = c.getContentLength();
            long allCount = length < 0 ? 0 : rangeSize + length;
            listener.onStart(what, resume, rangeSize, headers, allCount);

            InputStream in = c.getInputStream();
            FileOutputStream out = new FileOutputStream(temp, resume);
            long fileCount = rangeSize;
            long lastTime = System.currentTimeMillis();
            long lastCount = fileCount;
            int lastProgress = -1;
            try {
                byte[] buffer = new byte[8192];
                int len;
                while (true) {
                    if (isCanceled()) {
                        break;
                    }
                    try {
                        len = in.read(buffer);
                    } catch (IOException e) {
                        if (isCanceled()) {
                            break;
                        }
                        throw e;
                    }
                    if (len == -1) {
                        break;
                    }
                    out.write(buffer, 0, len);
                    fileCount += len;
                    long now = System.currentTimeMillis();
                    int progress = allCount > 0 ? (int) (fileCount * 100 / allCount) : 0;
                    if (progress != lastProgress || now - lastTime >= 1000) {
                        long speed = now > lastTime ? (fileCount - lastCount) * 1000 / (now - lastTime) : 0;
                        listener.onProgress(what, progress, fileCount, speed);
                        lastProgress = progress;
                        if (now - lastTime >= 1000) {
                            lastTime = now;
                            lastCount = fileCount;
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (isCanceled()) {
                listener.onCancel(what);
                return;
            }
            finish(what, listener, temp, target);
        } catch (Exception e) {
            if (isCanceled()) {
                listener.onCancel(what);
            } else {
                listener.onDownloadError(what, e);
            }
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private void finish(int what, DownloadListener listener, File temp, File target) throws IOException {
        if (!temp.renameTo(target)) {
            throw new IOException("cannot rename " + temp + " to " + target);
        }
        listener.onFinish(what, target.getAbsolutePath());
    }
}
