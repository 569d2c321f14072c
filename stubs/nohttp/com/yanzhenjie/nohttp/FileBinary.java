// Stand-in for NoHttp (com.yanzhenjie.nohttp): a file sent as one part of a multipart form.
package com.yanzhenjie.nohttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class FileBinary {

    private final File file;
    private int what;
    private OnUploadListener listener;

    public FileBinary(File file) {
        this.file = file;
    }

    public void setUploadListener(int what, OnUploadListener listener) {
        this.what = what;
        this.listener = listener;
    }

    String getFileName() {
        return file.getName();
    }

    String getMimeType() {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }

    long getLength() {
        return file.length();
    }

    /** Writes the file, telling the listener (on the main thread) how far it got. */
    void writeTo(OutputStream out, BasicRequest request) throws IOException {
        post(0, 0, null);
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            long total = Math.max(1, file.length());
            long written = 0;
            int lastProgress = 0;
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (request.isCanceled()) {
                    post(3, 0, null);
                    throw new IOException("canceled");
                }
                out.write(buffer, 0, len);
                written += len;
                int progress = (int) (written * 100 / total);
                if (progress != lastProgress) {
                    lastProgress = progress;
                    post(1, progress, null);
                }
            }
            post(2, 100, null);
        } catch (IOException e) {
            if (!request.isCanceled()) {
                post(4, 0, e);
            }
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    private void post(final int kind, final int progress, final Exception e) {
        final OnUploadListener l = listener;
        if (l == null) {
            return;
        }
        Delivery.post(new Runnable() {
            @Override
            public void run() {
                switch (kind) {
                    case 0: l.onStart(what); break;
                    case 1: l.onProgress(what, progress); break;
                    case 2: l.onFinish(what); break;
                    case 3: l.onCancel(what); break;
                    default: l.onError(what, e); break;
                }
            }
        });
    }
}
