/*
 * Builds URLs for the phone user and video-points endpoints, sends them, and turns each JSON reply
 * into a bean. Most public methods build a URL with a private url_ helper and pass it to a
 * UserRequest, which sends a GET or form POST and parses the reply. weixinLogin, uploadPhoto,
 * fetchTotalPoints, fetchCachePoints and shareCoursePoint call the inherited requester directly
 * instead, and the parsing ones return null when the reply is null. URLs built on root_user start
 * from baseUrl alone, while the others pass a path to buildUrlWithToken.
 */
package unnamed;

import com.dalritro.ierp.bean.NetIntegral;
import com.dalritro.ierp.bean.NetRequestVCode;
import com.dalritro.ierp.bean.NetReturnInt;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.NetTotleIntegral;
import com.dalritro.ierp.bean.NetUserDetail;
import com.dalritro.ierp.bean.NetUserInfoUpdateDetail;
import com.dalritro.ierp.bean.NetUserLogin;

import java.io.File;

public class UserApi extends ApiClient {
    /**
     * Built in a field initializer, which runs after ApiClient's constructor, so it receives
     * whatever requester that constructor set and sends through the same transport as the direct
     * calls below.
     */
    private UserRequest userRequest = new UserRequest(requester);

    /**
     * Base for the login, send-code, password and register URLs, which are built from baseUrl
     * without buildUrlWithToken.
     */
    private String root_user() {
        return baseUrl + "/phone/system/user";
    }

    private String url_login() {
        return root_user() + "/login.json";
    }

    /**
     * The phone number is passed through AppUtils.urlEncode before it becomes the phoneNumber
     * value; for example, 12345 gives root_user() + "/sendCode.json?phoneNumber=12345", since URL
     * encoding leaves digits unchanged.
     */
    private String url_send_code(String params) {
        return root_user() + "/sendCode.json?phoneNumber=" + AppUtils.urlEncode(params);
    }

    private String url_back_password_send_code(String params) {
        return root_user() + "/backPasswordSendCode.json?phoneNumber=" + AppUtils.urlEncode(params);
    }

    private String url_send_verification_code(String params) {
        // Unlike the send-code URLs above, this one and the binding URL are given to
        // buildUrlWithToken as a full path rather than built on root_user.
        return buildUrlWithToken("/phone/system/user/sendVerificationCode.json?phoneNumber=" + AppUtils.urlEncode(params));
    }

    private String url_back_password_verification(String phone, String code) {
        return root_user() + "/backPasswordVerification.json?phoneNumber=" + AppUtils.urlEncode(phone) + "&code=" + AppUtils.urlEncode(code);
    }

    private String url_binding_phone(String phone, String code) {
        return buildUrlWithToken("/phone/system/user/bindingPhone.save?phoneNumber=" + AppUtils.urlEncode(phone) + "&code=" + AppUtils.urlEncode(code));
    }

    private String url_insert_user_info(String nickName, String realName, String sex,
                                        String identity, String birthday, String qq,
                                        String address, String school) {
        // Only nickname, realname, addresses and school go through AppUtils.urlEncode; sex,
        // identity, birthday and qq are appended as given, so callers must pass values that are
        // already valid in a query string.
        return buildUrlWithToken("/phone/system/user/insertUserInformation.save?nickname=" + AppUtils.urlEncode(nickName) +
                "&realname=" + AppUtils.urlEncode(realName) +
                "&sex=" + sex +
                "&identity=" + identity +
                "&birthday=" + birthday +
                "&qq=" + qq +
                "&addresses=" + AppUtils.urlEncode(address) +
                "&school=" + AppUtils.urlEncode(school));
    }

    private String url_reset_password() {
        return root_user() + "/resetPassword.json";
    }

    private String url_updatePhotoImg() {
        return buildUrlWithToken("/phone/system/user/updatePhotoImg.save");
    }

    private String url_register() {
        // Ends in '?' with no parameters; register sends its fields as a form POST body instead.
        return root_user() + "/register.save?";
    }

    private String url_userInformation() {
        return buildUrlWithToken("/phone/system/user/userInformation.json");
    }

    /**
     * Points at the video showList endpoint rather than the user root; fetchIntegral reads from
     * it.
     */
    private String url_showList(){
        String root_Video = "/phone/video";
        return buildUrlWithToken(root_Video + "/showList.json?");
    }

    public NetUserLogin login(String username, String password) {
        String url = url_login();
        // Credentials go in the form body through postForm, not the URL; the key and value arrays
        // are matched by index, so their order must line up.
        return userRequest.requestUserLogin(url, new String[]{"username", "password"}, new String[]{username, password});
    }

    public NetUserLogin weixinLogin(String nickname, String wxSex, String wxid, String wxHeadimgurl, String wxUnionid, String wxOpenid) {
        NetUserLogin entity = null;
        // Only the nickname is passed through AppUtils.urlEncode; the other wx fields are appended
        // as given.
        nickname = AppUtils.urlEncode(nickname);
        String url = baseUrl + "/phone/system/user/weixinLoginNew.json?" +
                "wxNickname=" + nickname +
                "&wxSex=" + wxSex +
                "&wxId=" + wxid +
                "&wxHeadimgUrl=" + wxHeadimgurl +
                "&wxUnionId=" + wxUnionid +
                "&wxOpenId=" + wxOpenid;
        // Sent through the inherited requester rather than userRequest, so nothing is caught here;
        // a null reply leaves entity null and null is returned.
        String result = requester.get(url);
        if (result != null) {
            entity = gson.fromJson(result, NetUserLogin.class);
        }
        return entity;
    }

    /**
     * The three send-code methods differ only in their URL; each parses the reply as
     * NetRequestVCode through requestVCode, which returns null on any failure.
     */
    public NetRequestVCode requestSmsCode(String phone) throws ApiException {
        String url = url_send_code(phone);
        return userRequest.requestVCode(url);
    }

    public NetRequestVCode requestBackPasswordCode(String phone) throws ApiException {
        String url = url_back_password_send_code(phone);
        return userRequest.requestVCode(url);
    }

    public NetRequestVCode requestBindingCode(String phone) throws ApiException {
        String url = url_send_verification_code(phone);
        return userRequest.requestVCode(url);
    }

    public NetSimpleObject verifyBackPassword(String phone, String code) throws ApiException {
        // Phone and code travel as encoded query parameters of a GET, not a POST body.
        String url = url_back_password_verification(phone, code);
        return userRequest.requestSimpleObject(url);
    }

    public NetSimpleObject bindPhone(String phone, String code) throws ApiException {
        String url = url_binding_phone(phone, code);
        return userRequest.requestSimpleObject(url);
    }

    public NetSimpleObject resetPassword(String phone, String password, String rePassword) throws ApiException {
        String url = url_reset_password();
        // Unlike verifyBackPassword, the password pair is posted as form fields through the
        // three-array overload of requestSimpleObject.
        return userRequest.requestSimpleObject(url, new String[]{"phoneNumber", "password", "rePassword"}, new String[]{phone, password, rePassword});
    }

    public NetUserLogin register(String phone, String password, String verificationCode) throws ApiException {
        String url = url_register();
        // The reply is parsed as NetUserLogin, the same bean as login, after a form POST of
        // phoneNumber, password and code.
        return userRequest.requestUserLogin(url, new String[]{"phoneNumber", "password", "code"}, new String[]{phone, password, verificationCode});
    }

    public NetUserDetail fetchUserInfo() throws ApiException {
        String url = url_userInformation();
        return userRequest.requestUserDetail(url);
    }

    public NetUserInfoUpdateDetail updateUserInfo(String nickName, String realName,
                                                  String sex, String identity, String birthday,
                                                  String qq, String address, String school) throws ApiException {
        String url = url_insert_user_info(nickName, realName, sex, identity, birthday, qq, address, school);
        // All eight profile fields ride in the URL built by url_insert_user_info, and the reply is
        // parsed as NetUserInfoUpdateDetail.
        return userRequest.requestUserInfoUpdate(url);
    }

    public NetUserLogin uploadPhoto(File file) {
        NetUserLogin entity = null;
        String url = url_updatePhotoImg();
        // A null reply gives null; a reply Gson cannot parse throws from this method, since
        // nothing here catches it.
        String result = requester.upload(url, file);
        if (result != null) {
            entity = gson.fromJson(result, NetUserLogin.class);
        }
        return entity;
    }

    public NetIntegral fetchIntegral(){
        String url = url_showList();
        return userRequest.requestIntegral(url);
    }

    public NetTotleIntegral fetchTotalPoints(){
        NetTotleIntegral totleIntegral =null;
        // Built inline rather than through a url_ helper; the path carries no parameters of its
        // own.
        String url = buildUrlWithToken("/phone/video/totalPoints.json?");
        String result = requester.get(url);
        if (result!=null){
            totleIntegral = gson.fromJson(result,NetTotleIntegral.class);
        }
        return totleIntegral;
    }

    public void shareCoursePoint(){
        String url = buildUrlWithToken("/phone/video/getSharePoint.json?courseId=");
        // The reply from requester.get is discarded, so the caller learns nothing of success or
        // failure.
        requester.get(url);
    }

    public NetReturnInt fetchCachePoints(String courseId){
        NetReturnInt netReturnInt = null;
        // courseId is concatenated without AppUtils.urlEncode; the reply is parsed as
        // NetReturnInt, or null is returned when the reply is null.
        String url = buildUrlWithToken("/phone/video/cache.json?courseId="+courseId);
        String result = requester.get(url);
        if (result!=null){
            netReturnInt = gson.fromJson(result,NetReturnInt.class);
        }
        return netReturnInt;
    }
}
