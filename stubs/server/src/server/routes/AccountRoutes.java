// Backend stand-in (stubs/server): the account endpoints (/phone/system/user/*, points).
package server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.Data;
import server.Req;
import server.Router;
import server.Routes;
import server.Sms;
import server.User;
import server.Users;

public class AccountRoutes implements Routes {
    private static final String U = "/phone/system/user";
    /** The signing key as the app's ApiClient.buildSignedParams puts it first (a placeholder there). */
    private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    /** Fields of the profile that userInformation.json shows and insertUserInformation.save sets. */
    private static final String[] PROFILE = {"nickname", "realname", "sex", "identity", "birthday", "qq", "addresses", "school"};

    /** Phones whose reset code was verified and that may now set a new password. */
    private final Set<String> verifiedForReset = new HashSet<>();
    private final List<JsonObject> feedback = new ArrayList<>();

    @Override
    public void register(Router r) {
        r.on(U + "/login.json", q -> {
            User u = Users.byLogin(q.param("username"));
            if (u == null || u.str("password") == null || !u.str("password").equals(q.param("password"))) {
                q.fail(1, "用户名或密码错误");
                return;
            }
            Users.login(u);
            q.ok(u.view(), "登录成功");
        });

        r.on(U + "/weixinLoginNew.json", q -> {
            String unionId = q.param("wxUnionId");
            if (!q.has("wxUnionId")) {
                q.fail(1, "微信登录失败");
                return;
            }
            User u = Users.by("wxUnionId", unionId);
            if (u == null) {
                // first WeChat sign-in makes an account with no phone; the app then asks to bind one
                JsonObject o = new JsonObject();
                o.addProperty("username", "wx_" + unionId);
                o.addProperty("nickname", q.param("wxNickname", ""));
                o.addProperty("sex", q.param("wxSex", ""));
                o.addProperty("wxUnionId", unionId);
                o.addProperty("isBindingPhone", 0);
                o.addProperty("totalPoints", 0);
                o.addProperty("materialServerUrl", "https://www.portal.example");
                o.add("memberList", new JsonArray());
                u = Users.add(o);
            }
            Users.login(u);
            q.ok(u.view(), "登录成功");
        });

        r.on(U + "/sendCode2.json", q -> {
            String phone = q.param("phoneNumber");
            if (!signed(q)) {
                q.fail(1, "签名错误");
            } else if (!isPhone(phone)) {
                q.fail(1, "手机号格式不正确");
            } else if (Users.by("phoneNumber", phone) != null) {
                q.fail(1, "该手机号已注册");
            } else {
                Sms.send(phone);
                q.ok(null, "验证码已发送");
            }
        });

        r.on(U + "/backPasswordSendCode2.json", q -> {
            String phone = q.param("phoneNumber");
            if (!signed(q)) {
                q.fail(1, "签名错误");
            } else if (Users.by("phoneNumber", phone) == null) {
                q.fail(1, "该手机号未注册");
            } else {
                Sms.send(phone);
                q.ok(null, "验证码已发送");
            }
        });

        r.on(U + "/sendVerificationCode.json", q -> {
            User me = q.requireUser();
            String phone = q.param("phoneNumber");
            User owner = Users.by("phoneNumber", phone);
            if (!isPhone(phone)) {
                q.fail(1, "手机号格式不正确");
            } else if (owner != null && owner != me) {
                q.fail(1, "该手机号已被其他账号绑定");
            } else {
                Sms.send(phone);
                q.ok(null, "验证码已发送");
            }
        });

        r.on(U + "/register.save", q -> {
            String phone = q.param("phoneNumber");
            if (!isPhone(phone)) {
                q.fail(1, "手机号格式不正确");
            } else if (Users.by("phoneNumber", phone) != null) {
                q.fail(1, "该手机号已注册");
            } else if (!q.has("password")) {
                q.fail(1, "请输入密码");
            } else if (!Sms.check(phone, q.param("code"))) {
                q.fail(1, "验证码错误");
            } else {
                JsonObject o = new JsonObject();
                o.addProperty("username", phone);
                o.addProperty("password", q.param("password"));
                o.addProperty("nickname", phone);
                o.addProperty("phoneNumber", phone);
                o.addProperty("isBindingPhone", 1);
                o.addProperty("totalPoints", 0);
                o.addProperty("materialServerUrl", "https://www.portal.example");
                o.add("memberList", new JsonArray());
                User u = Users.add(o);
                Users.login(u);
                q.ok(u.view(), "注册成功");
            }
        });

        r.on(U + "/backPasswordVerification.json", q -> {
            String phone = q.param("phoneNumber");
            if (Users.by("phoneNumber", phone) == null) {
                q.fail(1, "该手机号未注册");
            } else if (!Sms.check(phone, q.param("code"))) {
                q.fail(1, "验证码错误");
            } else {
                synchronized (verifiedForReset) {
                    verifiedForReset.add(phone);
                }
                q.ok(null, "验证成功");
            }
        });

        r.on(U + "/resetPassword.json", q -> {
            String phone = q.param("phoneNumber");
            User u = Users.by("phoneNumber", phone);
            boolean verified;
            synchronized (verifiedForReset) {
                verified = verifiedForReset.contains(phone);
            }
            if (u == null || !verified) {
                q.fail(1, "请先验证手机号");
            } else if (!q.has("password")) {
                q.fail(1, "请输入密码");
            } else if (!q.param("password").equals(q.param("rePassword"))) {
                q.fail(1, "两次输入的密码不一致");
            } else {
                u.set("password", q.param("password"));
                synchronized (verifiedForReset) {
                    verifiedForReset.remove(phone);
                }
                q.ok(null, "密码重置成功");
            }
        });

        r.on(U + "/bindingPhone.save", q -> {
            User me = q.requireUser();
            String phone = q.param("phoneNumber");
            User owner = Users.by("phoneNumber", phone);
            if (owner != null && owner != me) {
                q.fail(1, "该手机号已被其他账号绑定");
            } else if (!Sms.check(phone, q.param("code"))) {
                q.fail(1, "验证码错误");
            } else {
                me.set("phoneNumber", phone);
                me.set("isBindingPhone", 1);
                q.ok(null, "绑定成功");
            }
        });

        r.on(U + "/userInformation.json", q -> {
            User me = q.requireUser();
            JsonObject data = new JsonObject();
            data.add("identity", Data.json("account", "identity"));
            data.add("user", profile(me));
            q.ok(data);
        });

        r.on(U + "/insertUserInformation.save", q -> {
            User me = q.requireUser();
            if (!q.has("nickname")) {
                q.fail(1, "昵称不能为空");
                return;
            }
            for (String k : PROFILE) {
                if (q.param(k) != null) {
                    me.set(k, q.param(k));
                }
            }
            q.ok(profile(me), "保存成功");
        });

        r.on(U + "/updatePhotoImg.save", q -> {
            User me = q.requireUser();
            Req.Upload img = q.file("img");
            if (img == null && !q.files().isEmpty()) {
                img = q.files().get(0);
            }
            if (img == null || img.file.length() == 0) {
                q.fail(1, "请选择图片");
                return;
            }
            // the app shows materialServerUrl + "/" + imgUrl
            me.set("imgUrl", img.path.substring(1));
            q.ok(me.view(), "头像已更新");
        });

        r.on(U + "/memberList.json", q -> {
            User me = q.requireUser();
            JsonElement list = me.get("memberList");
            q.ok(list == null ? new JsonArray() : list);
        });

        r.on(U + "/questionFeedbackInsert.save", q -> {
            if (!q.has("description")) {
                q.fail(1, "请填写问题描述");
                return;
            }
            JsonObject o = new JsonObject();
            o.addProperty("feedbackType", q.param("feedbackType"));
            o.addProperty("description", q.param("description"));
            o.addProperty("contactWay", q.param("contactWay"));
            synchronized (feedback) {
                feedback.add(o);
            }
            q.ok(null, "提交成功");
        });

        r.on("/phone/video/showList.json", q -> {
            q.requireUser();
            q.ok(Data.json("account", "points"));
        });

        r.on("/phone/video/totalPoints.json", q -> q.ok(q.requireUser().num("totalPoints")));
    }

    private static JsonObject profile(User u) {
        JsonObject o = new JsonObject();
        for (String k : PROFILE) {
            if (u.get(k) != null) {
                o.add(k, u.get(k));
            }
        }
        o.add("imgUrl", u.get("imgUrl"));
        o.add("materialServerUrl", u.get("materialServerUrl"));
        return o;
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** secret = MD5 hex of "key&phoneNumber", as ApiClient.buildSignedParams makes it. */
    private static boolean signed(Req q) throws Exception {
        String phone = q.param("phoneNumber", "");
        byte[] md5 = MessageDigest.getInstance("MD5").digest((SIGN_KEY + "&" + phone).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().equals(q.param("secret"));
    }
}
