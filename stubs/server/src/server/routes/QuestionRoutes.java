// Backend stand-in (stubs/server): the question and answer endpoints (/phone/answer/*). Questions
// with uploaded images, teacher answers with uploaded audio and images, collections, praise, views,
// the author's acceptance and deletion. Seed data: data/question/.
package server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.Data;
import server.Req;
import server.Router;
import server.Routes;
import server.User;
import server.Users;

public class QuestionRoutes implements Routes {
    /** Points an asked question costs (the app asks the user to confirm them). */
    private static final int QUESTION_POINTS = 10;

    /** Newest first. Each holds its answers under "answers", seed paths under "images"/"audio". */
    private final List<JsonObject> questions = new ArrayList<>();
    /** userId -> collected question ids. */
    private final Map<String, Set<String>> collections = new HashMap<>();
    /** userId -> praised answer ids. */
    private final Map<String, Set<String>> praised = new HashMap<>();
    private int nextId = 1000;

    public QuestionRoutes() {
        List<JsonObject> seed = Data.list("question", "questions");
        for (int i = seed.size() - 1; i >= 0; i--) {
            JsonObject s = seed.get(i);
            s.addProperty("isHadRead", "1");
            questions.add(s);
        }
    }

    @Override
    public void register(Router r) {
        r.on("/phone/answer/findPageWithCondition.json", q -> {
            String typeId = q.param("typeId");
            String gradeTypeId = q.param("gradeTypeId");
            List<JsonObject> out = new ArrayList<>();
            synchronized (this) {
                for (JsonObject o : questions) {
                    boolean typeOk = typeId == null || typeId.isEmpty() || "0".equals(typeId) || typeId.equals(str(o, "typeId"));
                    boolean gradeOk = gradeTypeId == null || gradeTypeId.isEmpty() || gradeTypeId.equals(str(o, "gradeTypeId"));
                    if (typeOk && gradeOk) {
                        out.add(view(q, o, q.user()));
                    }
                }
            }
            q.page(out);
        });

        r.on("/phone/answer/insert.save", q -> {
            User u = q.requireUser();
            if (!q.has("typeId") || !q.has("title")) {
                q.fail(1, "请选择分类并填写标题");
                return;
            }
            if (u.num("totalPoints") < QUESTION_POINTS) {
                q.fail(2, "积分不足");
                return;
            }
            u.add("totalPoints", -QUESTION_POINTS);
            JsonObject o = new JsonObject();
            synchronized (this) {
                o.addProperty("id", String.valueOf(nextId++));
            }
            o.addProperty("userId", u.id());
            o.addProperty("typeId", q.param("typeId"));
            o.addProperty("gradeTypeId", q.param("gradeTypeId", ""));
            o.addProperty("hierarchyText", hierarchy(Data.list("course", "tree"), q.param("typeId")));
            o.addProperty("title", q.param("title"));
            o.addProperty("content", q.param("content", ""));
            o.addProperty("createdAt", now());
            o.add("images", uploads(q));
            o.add("answers", new JsonArray());
            o.addProperty("isHadRead", "1");
            synchronized (this) {
                questions.add(0, o);
            }
            q.ok(null, "提问成功");
        });

        r.on("/phone/answer/teacherReply.save", q -> {
            User u = q.requireUser();
            JsonObject o = find(q.param("questionId"));
            Req.Upload audio = q.file("audioUrl");
            if (!isTeacher(u)) {
                q.fail(1, "只有老师可以回答");
            } else if (o == null) {
                q.fail(1, "问题不存在");
            } else if (audio == null) {
                q.fail(1, "请录制回答音频");
            } else {
                JsonObject a = new JsonObject();
                synchronized (this) {
                    a.addProperty("id", String.valueOf(nextId++));
                }
                a.addProperty("teacherId", u.id());
                a.addProperty("upload", audio.path);
                a.addProperty("audioLength", q.intParam("audioLength", 0));
                a.addProperty("audioSize", (int) audio.file.length());
                a.add("images", uploads(q));
                a.addProperty("praises", 0);
                a.addProperty("visitNum", 0);
                a.addProperty("isAccepted", 0);
                a.addProperty("createdAt", now());
                synchronized (this) {
                    o.getAsJsonArray("answers").add(a);
                    o.addProperty("isHadRead", "0");
                }
                q.ok(null, "回答成功");
            }
        });

        r.on("/phone/answer/findByIdForUser.json", q -> {
            User u = q.requireUser();
            JsonObject o = find(q.param("id"));
            if (o == null) {
                q.fail(1, "问题不存在");
                return;
            }
            if (u.id().equals(str(o, "userId"))) {
                synchronized (this) {
                    o.addProperty("isHadRead", "1");
                }
            }
            q.ok(view(q, o, u));
        });

        r.on("/phone/answer/findAnswerByQuestionId.json", q -> {
            User u = q.requireUser();
            JsonObject o = find(q.param("questionId"));
            if (o == null) {
                q.fail(1, "问题不存在");
                return;
            }
            q.ok(view(q, o, u).get("teacherAnswer"));
        });

        r.on("/phone/answer/insertCollection.save", q -> {
            User u = q.requireUser();
            if (find(q.param("questionId")) == null) {
                q.fail(1, "问题不存在");
                return;
            }
            synchronized (this) {
                set(collections, u.id()).add(q.param("questionId"));
            }
            q.ok(null, "收藏成功");
        });

        r.on("/phone/answer/deleteCollection.save", q -> {
            User u = q.requireUser();
            boolean removed;
            synchronized (this) {
                removed = set(collections, u.id()).remove(q.param("questionId"));
            }
            if (removed) {
                q.ok(null, "删除成功");
            } else {
                q.fail(1, "未收藏该问题");
            }
        });

        r.on("/phone/answer/findCollectionPage.json", q -> {
            User u = q.requireUser();
            List<JsonObject> out = new ArrayList<>();
            synchronized (this) {
                Set<String> mine = set(collections, u.id());
                for (JsonObject o : questions) {
                    if (mine.contains(str(o, "id"))) {
                        out.add(view(q, o, u));
                    }
                }
            }
            q.page(out);
        });

        r.on("/phone/answer/findPageWithConditionForUser.json", q -> {
            User u = q.requireUser();
            List<JsonObject> out = new ArrayList<>();
            synchronized (this) {
                for (JsonObject o : questions) {
                    if (u.id().equals(str(o, "userId"))) {
                        out.add(view(q, o, u));
                    }
                }
            }
            q.page(out);
        });

        r.on("/phone/answer/questionDelete.save", q -> {
            User u = q.requireUser();
            JsonObject o = find(q.param("id"));
            if (o == null || !u.id().equals(str(o, "userId"))) {
                q.fail(1, "问题不存在");
            } else if (o.getAsJsonArray("answers").size() > 0) {
                q.fail(1, "已回答问题无法删除");
            } else {
                synchronized (this) {
                    questions.remove(o);
                }
                q.ok(null, "删除成功");
            }
        });

        r.on("/phone/answer/acceptedById.save", q -> {
            User u = q.requireUser();
            String answerId = q.param("id");
            synchronized (this) {
                for (JsonObject o : questions) {
                    for (JsonElement e : o.getAsJsonArray("answers")) {
                        JsonObject a = e.getAsJsonObject();
                        if (answerId != null && answerId.equals(str(a, "id"))) {
                            if (!u.id().equals(str(o, "userId"))) {
                                q.fail(1, "只有提问者可以采纳");
                                return;
                            }
                            for (JsonElement other : o.getAsJsonArray("answers")) {
                                if (other.getAsJsonObject().get("isAccepted").getAsInt() == 1) {
                                    q.fail(1, "已采纳其他回答");
                                    return;
                                }
                            }
                            a.addProperty("isAccepted", 1);
                            q.ok(null, "采纳成功");
                            return;
                        }
                    }
                }
            }
            q.fail(1, "回答不存在");
        });

        r.on("/phone/answer/insertPraise.save", q -> {
            User u = q.requireUser();
            JsonObject a = findAnswer(q.param("answerId"));
            if (a == null) {
                q.fail(1, "回答不存在");
                return;
            }
            synchronized (this) {
                if (!set(praised, u.id()).add(str(a, "id"))) {
                    q.fail(1, "已经点过赞了");
                    return;
                }
                a.addProperty("praises", a.get("praises").getAsInt() + 1);
            }
            q.ok(null, "点赞成功");
        });

        r.on("/phone/answer/viewAnswer.save", q -> {
            q.requireUser();
            JsonObject a = findAnswer(q.param("answerId"));
            if (a == null) {
                q.fail(1, "回答不存在");
                return;
            }
            synchronized (this) {
                a.addProperty("visitNum", a.get("visitNum").getAsInt() + 1);
            }
            q.ok(null);
        });

        r.on("/phone/answer/teacherRegister.view", q -> q.send(200, "text/html;charset=UTF-8",
                "<html><body><h3>教师注册</h3><p>请联系客服开通教师身份。</p></body></html>".getBytes("UTF-8")));

        // The disclaimer the ask and answer screens link to (unnamed.DisclaimerLauncher).
        r.on("www.vendor.example", "/disclaimer.html", q -> q.send(200, "text/html;charset=UTF-8",
                "<html><body><h3>免责声明</h3><p>问答内容由提问者和老师提供，仅供学习参考。</p></body></html>".getBytes("UTF-8")));
    }

    /** "小学 · 语文" for a type id of the category tree (data/course/tree.json), or "". */
    private static String hierarchy(List<JsonObject> nodes, String typeId) {
        for (JsonObject n : nodes) {
            if (str(n, "typeId").equals(typeId)) {
                return str(n, "typeName");
            }
            if (n.has("children") && n.get("children").isJsonArray()) {
                List<JsonObject> children = new ArrayList<>();
                for (JsonElement c : n.getAsJsonArray("children")) {
                    children.add(c.getAsJsonObject());
                }
                String below = hierarchy(children, typeId);
                if (!below.isEmpty()) {
                    return str(n, "typeName") + " · " + below;
                }
            }
        }
        return "";
    }

    /** The user's photo path ("/data/account/..."), or "" without one. */
    private static String photo(User u) {
        return u == null || u.str("imgUrl") == null ? "" : "/" + u.str("imgUrl");
    }

    private static boolean isTeacher(User u) {
        JsonElement t = u.get("teacher");
        return t != null && !t.isJsonNull();
    }

    private synchronized JsonObject find(String id) {
        for (JsonObject o : questions) {
            if (str(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private synchronized JsonObject findAnswer(String id) {
        for (JsonObject o : questions) {
            for (JsonElement e : o.getAsJsonArray("answers")) {
                if (str(e.getAsJsonObject(), "id").equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Uploaded imgUrl1..imgUrl3, as the URL paths that serve them back. */
    private static JsonArray uploads(Req q) {
        JsonArray images = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            Req.Upload up = q.file("imgUrl" + i);
            if (up != null) {
                images.add(up.path);
            }
        }
        return images;
    }

    /** The question as the app reads it (Question with its teacherAnswer list) for user u. */
    private synchronized JsonObject view(Req q, JsonObject o, User u) {
        String base = q.baseUrl();
        User author = Users.by("userId", str(o, "userId"));
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "userId", "title", "content", "hierarchyText", "isHadRead"}) {
            v.addProperty(k, str(o, k));
        }
        v.addProperty("displayTime", str(o, "createdAt"));
        v.addProperty("serverUrl", base);
        v.addProperty("userName", author == null ? "" : author.str("nickname"));
        v.addProperty("userImgUrl", photo(author));
        v.add("questionImgList", images(base, o.getAsJsonArray("images")));
        JsonArray answers = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            User teacher = Users.by("userId", str(a, "teacherId"));
            JsonObject av = new JsonObject();
            av.addProperty("id", str(a, "id"));
            av.addProperty("questionId", str(o, "id"));
            av.addProperty("teacherId", str(a, "teacherId"));
            av.addProperty("teacherName", teacher == null ? "" : teacher.str("nickname"));
            av.addProperty("teacherImgUrl", photo(teacher));
            av.addProperty("serverUrl", base);
            av.addProperty("audioUrl", a.has("upload") ? str(a, "upload") : Data.path(str(a, "audio")));
            for (String k : new String[]{"audioLength", "praises", "visitNum", "isAccepted"}) {
                av.add(k, a.get(k));
            }
            av.addProperty("audioSize", a.has("audioSize") ? a.get("audioSize").getAsInt() : 0);
            av.addProperty("isCharged", 0);
            // free answers play for everybody
            av.addProperty("isBuy", 2);
            av.addProperty("displayTime", str(a, "createdAt"));
            av.addProperty("createdAt", str(a, "createdAt"));
            av.addProperty("honor", teacher != null && isTeacher(teacher) ? "认证教师" : "");
            av.add("answerImgList", images(base, a.getAsJsonArray("images")));
            answers.add(av);
        }
        v.add("teacherAnswer", answers);
        boolean collected = u != null && set(collections, u.id()).contains(str(o, "id"));
        v.addProperty("isHasCollect", collected ? "1" : "0");
        return v;
    }

    /** QuestionImage list: seed paths are served under /data/, uploads under /upload/. */
    private static JsonArray images(String base, JsonArray paths) {
        JsonArray out = new JsonArray();
        for (JsonElement p : paths) {
            String path = p.getAsString();
            JsonObject img = new JsonObject();
            img.addProperty("serverUrl", base);
            img.addProperty("imgUrl", path.startsWith("/") ? path : Data.path(path));
            out.add(img);
        }
        return out;
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        Set<String> s = map.get(key);
        if (s == null) {
            s = new HashSet<>();
            map.put(key, s);
        }
        return s;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
