// Stand-in for NoHttp (com.yanzhenjie.nohttp): the HTTP methods a request can use.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    /**
     * Only GET and POST exist in this stub, unlike NoHttp's RequestMethod, which also has PUT,
     * DELETE, HEAD and others.
     */
    GET, POST;

    /** GET puts the parameters in the query; POST sends them in the body. */
    public boolean allowRequestBody() {
        return this == POST;
    }
}
