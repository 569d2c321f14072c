// Stand-in for NoHttp (com.yanzhenjie.nohttp): url, method, parameters and headers of a request,
// sent through HttpURLConnection (GET query, POST form or multipart body).
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.CacheMode;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BasicRequest {

    private static final String CHARSET = "UTF-8";

    private final String url;
    private final RequestMethod method;
    private final List<Map.Entry<String, Object>> params = new ArrayList<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private boolean multipart;
    private CacheMode cacheMode = CacheMode.DEFAULT;
    private Object tag;
    private volatile boolean canceled;
    private volatile HttpURLConnection connection;

    protected BasicRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method == null ? RequestMethod.GET : method;
    }

    public void add(String key, String value) {
        params.add(new java.util.AbstractMap.SimpleEntry<String, Object>(key, value));
    }

    public void add(String key, int value) {
        add(key, Integer.toString(value));
    }

    public void add(String key, File file) {
        add(key, new FileBinary(file));
    }

    public void add(String key, FileBinary binary) {
        params.add(new java.util.AbstractMap.SimpleEntry<String, Object>(key, binary));
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setMultipartFormEnable(boolean enable) {
        this.multipart = enable;
    }

    /**
     * The mode is only stored and nothing here reads it, so no response is cached or served from a
     * cache. NoHttp applies the chosen CacheMode.
     */
    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    /**
     * The tag is only stored. This stub has no getTag, while NoHttp's request hands the tag back
     * through getTag.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String url() {
        return url;
    }

    /** Stops the request; a running transfer ends at its next read or write. */
    public void cancel() {
        canceled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    private boolean hasFiles() {
        for (Map.Entry<String, Object> e : params) {
            if (e.getValue() instanceof FileBinary) {
                return true;
            }
        }
        return false;
    }

    private String encodedParams() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params) {
            if (e.getValue() instanceof FileBinary) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=');
            if (e.getValue() != null) {
                sb.append(URLEncoder.encode((String) e.getValue(), CHARSET));
            }
        }
        return sb.toString();
    }

    private String fullUrl() throws UnsupportedEncodingException {
        if (method.allowRequestBody()) {
            return url;
        }
        String query = encodedParams();
        if (query.length() == 0) {
            return url;
        }
        if (url.indexOf('?') < 0) {
            return url + '?' + query;
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + query;
        }
        return url + '&' + query;
    }

    /**
     * Opens the connection and sends the body; the caller reads the answer. Extra headers (such as
     * Range) are added before sending.
     */
    protected HttpURLConnection open(Map<String, String> extraHeaders) throws IOException {
        if (canceled) {
            throw new IOException("canceled");
        }
        String target = fullUrl();
        Logger.d(method + " " + target);
        HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
        connection = c;
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        c.setInstanceFollowRedirects(true);
        c.setUseCaches(false);
        c.setRequestMethod(method.name());
        for (Map.Entry<String, String> h : headers.entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        if (extraHeaders != null) {
            for (Map.Entry<String, String> h : extraHeaders.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        if (method.allowRequestBody()) {
            c.setDoOutput(true);
            if (multipart || hasFiles()) {
                writeMultipart(c);
            } else {
                byte[] body = encodedParams().getBytes(CHARSET);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                c.setFixedLengthStreamingMode(body.length);
                OutputStream out = c.getOutputStream();
                out.write(body);
                out.close();
            }
        }
        return c;
    }

    private void writeMultipart(HttpURLConnection c) throws IOException {
        String boundary = "----NoHttpFormBoundary" + Long.toHexString(System.nanoTime());
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.setChunkedStreamingMode(8192);
        OutputStream out = new BufferedOutputStream(c.getOutputStream());
        for (Map.Entry<String, Object> e : params) {
            out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
            if (e.getValue() instanceof FileBinary) {
                FileBinary binary = (FileBinary) e.getValue();
                out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                        + binary.getFileName() + "\"\r\n").getBytes(CHARSET));
                out.write(("Content-Type: " + binary.getMimeType() + "\r\n\r\n").getBytes(CHARSET));
                binary.writeTo(out, this);
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n").getBytes(CHARSET));
                out.write(("Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
                if (e.getValue() != null) {
                    out.write(((String) e.getValue()).getBytes(CHARSET));
                }
            }
            out.write("\r\n".getBytes(CHARSET));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        out.close();
    }
}
