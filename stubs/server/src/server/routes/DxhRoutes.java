// Backend stand-in (stubs/server): the guide-number (DXH) endpoints: book lookup by ISBN, the guard
// code (set, SMS code, change), the DXH web pages, and the photo question service at
// ressaas.renrevex.com, which refuses the app key and finds no question.
package server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

import server.Data;
import server.Req;
import server.Router;
import server.Routes;
import server.Sms;
import server.User;

public class DxhRoutes implements Routes {

    private static final String RENREVEX = "ressaas.renrevex.com";

    private final List<JsonObject> books = Data.list("dxh", "books");

    @Override
    public void register(Router r) {
        // one entry per ISBN asked: errMessage empty and bookList when found, else errMessage
        r.on("/phone/dxh/book/getBookInfos.json", q -> {
            q.requireUser();
            String isbn = q.param("isbn", "").trim();
            JsonObject info = new JsonObject();
            info.addProperty("isbn", isbn);
            JsonObject book = byIsbn(isbn);
            JsonArray list = new JsonArray();
            if (book == null) {
                info.addProperty("errMessage", "未找到该书的导学内容");
            } else {
                info.addProperty("errMessage", "");
                JsonObject b = new JsonObject();
                b.addProperty("bookDxh", book.get("bookDxh").getAsString());
                b.addProperty("title", book.get("title").getAsString());
                list.add(b);
            }
            info.add("bookList", list);
            JsonArray data = new JsonArray();
            data.add(info);
            q.ok(data);
        });

        // the first guard code needs no SMS code; changing one needs the code last sent to the phone
        r.on("/phone/dxh/secret/edit.save", q -> {
            User u = q.requireUser();
            String secret = q.param("secret", "");
            String old = u.str("guardCode");
            if (secret.length() < 6) {
                q.fail(1, "监护密码至少6位");
            } else if (old != null && !old.isEmpty() && !Sms.check(u.str("phoneNumber"), q.param("code"))) {
                q.fail(1, "验证码错误");
            } else {
                u.set("guardCode", secret);
                q.ok(null, "设置成功");
            }
        });

        r.on("/phone/dxh/secret/sendVerify.save", q -> {
            User u = q.requireUser();
            String phone = u.str("phoneNumber");
            if (u.num("isBindingPhone") != 1 || phone == null || phone.isEmpty()) {
                q.fail(1, "请先绑定手机");
            } else {
                Sms.send(phone);
                q.ok(null, "验证码已发送");
            }
        });

        // web pages: the guide home (with the dxh.openFZEnglish bridge) and one book's pages
        r.on("/mobile", q -> html(q, home(q)));
        r.on("/mobile/mobile", q -> html(q, home(q)));
        r.on("/mobile/wechat/home", q -> html(q, home(q)));
        r.on("/mobile/wechat/pages", q -> {
            String dxh = q.param("dxh", "");
            JsonObject book = byDxh(dxh);
            if (book == null) {
                html(q, "<h3>导学号 " + esc(dxh) + "</h3><p>没有找到该导学号的内容</p>");
                return;
            }
            StringBuilder sb = new StringBuilder("<h3>" + esc(book.get("title").getAsString()) + "</h3><ol>");
            for (JsonElement c : book.getAsJsonArray("chapters")) {
                sb.append("<li>").append(esc(c.getAsString())).append("</li>");
            }
            html(q, sb.append("</ol>").toString());
        });

        // photo question service: the placeholder app key is refused and no question is ever found
        r.on(RENREVEX, "/dxh-wholeBookService/wl/token", q -> {
            JsonObject o = new JsonObject();
            o.addProperty("code", 401);
            o.addProperty("message", "appKey无效");
            q.json(o);
        });
        r.on(RENREVEX, "/dxh-wholeBookService/wl/quest", q -> {
            JsonObject o = new JsonObject();
            if (q.file("image") == null) {
                o.addProperty("code", 400);
                o.addProperty("message", "缺少图片");
            } else {
                o.addProperty("code", 404);
                o.addProperty("message", "未找到题目");
            }
            q.json(o);
        });
    }

    private String home(Req q) {
        StringBuilder sb = new StringBuilder("<h3>知行导学</h3><ul>");
        for (JsonObject b : books) {
            String dxh = b.get("bookDxh").getAsString();
            sb.append("<li><a href=\"").append(q.url("/mobile/wechat/pages?dxh=" + dxh)).append("\">")
                    .append(esc(b.get("title").getAsString())).append("</a></li>");
        }
        return sb.append("</ul><button onclick=\"window.dxh.openFZEnglish()\">小学英语点读</button>").toString();
    }

    private JsonObject byIsbn(String isbn) {
        for (JsonObject b : books) {
            if (b.get("isbn").getAsString().equals(isbn)) {
                return b;
            }
        }
        return null;
    }

    private JsonObject byDxh(String dxh) {
        for (JsonObject b : books) {
            if (b.get("bookDxh").getAsString().equalsIgnoreCase(dxh)) {
                return b;
            }
        }
        return null;
    }

    private static void html(Req q, String body) {
        String page = "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
        q.send(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
