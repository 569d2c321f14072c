// Stand-in for NoHttp (com.yanzhenjie.nohttp.rest): a request answered as text.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.Charset;

public class StringRequest extends Request<String> {

    public StringRequest(String url) {
        this(url, RequestMethod.GET);
    }

    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    protected String parseResponse(Headers headers, byte[] body) {
        String charset = "UTF-8";
        String type = headers.getValue("Content-Type");
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    charset = part.substring(8).trim().replace("\"", "");
                }
            }
        }
        try {
            return new String(body, Charset.forName(charset));
        } catch (Exception e) {
            return new String(body, Charset.forName("UTF-8"));
        }
    }
}
