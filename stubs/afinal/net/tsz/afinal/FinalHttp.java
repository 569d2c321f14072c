// Stand-in for afinal (net.tsz.afinal): FinalHttp, file downloads over HttpURLConnection.
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;

public class FinalHttp {

    /** Downloads url to the file target; isResume continues a partial file. */
    public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callback) {
        return HttpHandler.start(url, target, isResume, callback);
    }
}
