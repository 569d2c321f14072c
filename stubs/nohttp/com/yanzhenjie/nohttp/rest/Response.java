// Stand-in for NoHttp (com.yanzhenjie.nohttp.rest): the outcome of one request.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {

    private final int code;
    private final T result;
    private final Exception exception;

    Response(int code, T result, Exception exception) {
        this.code = code;
        this.result = result;
        this.exception = exception;
    }

    /** True when the server answered (whatever its status); false when the request failed. */
    public boolean isSucceed() {
        return exception == null;
    }

    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public int responseCode() {
        return code;
    }
}
