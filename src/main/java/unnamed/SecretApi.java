/*
 * Client calls for editing the secret and sending a verification code. Each method builds a
 * tokenised URL, issues a GET through the inherited requester, and parses any non-null body with
 * gson into a BaseBean. A null response gives a null result.
 */
package unnamed;

import com.dalritro.ierp.bean.BaseBean;

public class SecretApi extends ApiClient {
    public BaseBean editSecret(String secret, String vcode) {
        // secret and vcode are URL-encoded before they go into the query.
        // Nothing is caught, so request and parse exceptions propagate.
        String url = buildUrlWithToken("/phone/dxh/secret/edit.save?" + "secret=" + AppUtils.urlEncode(secret) + "&" + "code=" + AppUtils.urlEncode(vcode));
        String response = requester.get(url);
        BaseBean returnValue = null;
        if (response != null) {
            returnValue = gson.fromJson(response, BaseBean.class);
        }
        return returnValue;
    }

    public BaseBean sendVerifyCode() {
        // The request carries no parameters beyond what buildUrlWithToken adds.
        String url = buildUrlWithToken("/phone/dxh/secret/sendVerify.save?");
        String response = requester.get(url);
        BaseBean returnValue = null;
        if (response != null) {
            returnValue = gson.fromJson(response, BaseBean.class);
        }
        return returnValue;
    }

    public BaseBean sendVerifyCodeFull(){
        // Unlike sendVerifyCode, the path is prefixed with baseUrl before it is passed to
        // buildUrlWithToken.
        String url = buildUrlWithToken(baseUrl+"/phone/dxh/secret/sendVerify.save?");
        String response = requester.get(url);
        BaseBean returnValue = null;
        if (response != null) {
            returnValue = gson.fromJson(response, BaseBean.class);
        }
        return returnValue;
    }
}
