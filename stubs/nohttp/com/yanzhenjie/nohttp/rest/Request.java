// Stand-in for NoHttp (com.yanzhenjie.nohttp.rest): a request whose answer is parsed into T.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class Request<T> extends BasicRequest {

    public Request(String url, RequestMethod method) {
        super(url, method);
    }

    protected abstract T parseResponse(Headers headers, byte[] body) throws Exception;

    /** Sends the request and reads the whole answer on the calling thread. */
    Response<T> perform() {
        HttpURLConnection c = null;
        try {
            c = open(null);
            int code = c.getResponseCode();
            Headers headers = new Headers(c.getHeaderFields());
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[8192];
                int len;
                while ((len = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, len);
                }
                in.close();
            }
            return new Response<T>(code, parseResponse(headers, buffer.toByteArray()), null);
        } catch (Exception e) {
            return new Response<T>(-1, null, e);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
