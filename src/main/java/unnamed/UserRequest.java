/*
 * Sends a request through the HttpHelper given to the constructor and turns the JSON reply into
 * one bean type per method. Every method takes the same steps: GET or form POST the URL, parse the
 * reply with a new Gson into that method's bean class, and on any exception print the stack trace
 * and return null. Callers such as UserApi therefore get null for a network error, a reply Gson
 * cannot parse, or a null reply, since Gson returns null for null input.
 */
package unnamed;

import com.google.gson.Gson;
import com.dalritro.ierp.bean.NetIntegral;
import com.dalritro.ierp.bean.NetMainPageAdBean;
import com.dalritro.ierp.bean.NetRequestVCode;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.NetUserDetail;
import com.dalritro.ierp.bean.NetUserInfoUpdateDetail;
import com.dalritro.ierp.bean.NetUserLogin;

public class UserRequest extends BaseJsonParser {

    /**
     * Hands the transport to BaseJsonParser; the methods below reach it through the transport
     * field.
     */
    public UserRequest(HttpHelper transport) {
        super(transport);
    }

    /**
     * Form POST in which postKeys and postValues are paired by index; a failure anywhere,
     * including a JSON reply that does not fit NetUserLogin, becomes a null result.
     */
    public NetUserLogin requestUserLogin(String url, String[] postKeys, String[] postValues) {
        NetUserLogin netUserLogin;
        try {
            String result = transport.postForm(url, postKeys, postValues);
            Gson gson = new Gson();
            netUserLogin = gson.fromJson(result, NetUserLogin.class);
        } catch (Exception e) {
            e.printStackTrace();
            netUserLogin = null;
        }
        return netUserLogin;
    }

    /**
     * Any exception from the GET or the parse is caught below, so a failure shows up as a null
     * result rather than an ApiException.
     */
    public NetRequestVCode requestVCode(String url) throws ApiException {
        NetRequestVCode netRequestVCode;
        try {
            String result = transport.get(url);
            Gson gson = new Gson();
            netRequestVCode = gson.fromJson(result, NetRequestVCode.class);
        } catch (Exception e) {
            e.printStackTrace();
            netRequestVCode = null;
        }
        return netRequestVCode;
    }

    /**
     * Same GET-then-parse steps as requestVCode, with the reply read as NetUserDetail.
     */
    public NetUserDetail requestUserDetail(String url) throws ApiException {
        NetUserDetail netUserDetail;
        try {
            String result = transport.get(url);
            Gson gson = new Gson();
            netUserDetail = gson.fromJson(result, NetUserDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
            netUserDetail = null;
        }
        return netUserDetail;
    }

    /**
     * GET variant; the overload below posts a form instead, and both read the reply as
     * NetSimpleObject.
     */
    public NetSimpleObject requestSimpleObject(String url) throws ApiException {
        NetSimpleObject netSimpleObject;
        try {
            String result = transport.get(url);
            Gson gson = new Gson();
            netSimpleObject = gson.fromJson(result, NetSimpleObject.class);
        } catch (Exception e) {
            e.printStackTrace();
            netSimpleObject = null;
        }
        return netSimpleObject;
    }

    public NetSimpleObject requestSimpleObject(String url, String[] postKeys, String[] postValues) throws ApiException {
        NetSimpleObject netSimpleObject;
        try {
            // postKeys[i] is sent with postValues[i], as in requestUserLogin.
            String result = transport.postForm(url, postKeys, postValues);
            Gson gson = new Gson();
            netSimpleObject = gson.fromJson(result, NetSimpleObject.class);
        } catch (Exception e) {
            e.printStackTrace();
            netSimpleObject = null;
        }
        return netSimpleObject;
    }

    /**
     * Same steps, with the reply read as NetMainPageAdBean.
     */
    public NetMainPageAdBean requestMainPageAd(String url) throws ApiException {
        NetMainPageAdBean netMainPageAdBean;
        try {
            String result = transport.get(url);
            Gson gson = new Gson();
            netMainPageAdBean = gson.fromJson(result, NetMainPageAdBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            netMainPageAdBean = null;
        }
        return netMainPageAdBean;
    }

    /**
     * The URL already carries the profile fields, so a plain GET is enough here.
     */
    public NetUserInfoUpdateDetail requestUserInfoUpdate(String url) throws ApiException {
        NetUserInfoUpdateDetail netUserInfoUpdateDetail;
        try {
            String result = transport.get(url);
            Gson gson = new Gson();
            netUserInfoUpdateDetail = gson.fromJson(result, NetUserInfoUpdateDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
            netUserInfoUpdateDetail = null;
        }
        return netUserInfoUpdateDetail;
    }

    /**
     * Declares no checked exception, yet handles failure like its neighbours by returning null.
     */
    public NetIntegral requestIntegral(String url) {
        NetIntegral netIntegral;
        try {
            String result = transport.get(url);
            Gson gson = new Gson();
            netIntegral = gson.fromJson(result, NetIntegral.class);
        } catch (Exception e) {
            e.printStackTrace();
            netIntegral = null;
        }
        return netIntegral;
    }
}
